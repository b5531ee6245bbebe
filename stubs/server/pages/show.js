function show(img) {
  var all = [].map.call(document.images, function (i) { return i.src; });
  try { window.gxrb.openImageBrower(all.join(","), img.src); } catch (e) {}
}
