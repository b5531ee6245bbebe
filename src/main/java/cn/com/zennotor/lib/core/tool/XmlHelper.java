/*
 * Maps XML elements to and from plain objects through reflection. An element whose name equals the
 * class's simple name becomes one instance, and its attributes fill the declared fields with the
 * same names. read walks the document with a pull parser, builds a model at each matching start
 * tag and appends it at the matching end tag. save does the reverse and writes every declared
 * field of each model as an attribute inside a manifest root element.
 */
package cn.com.zennotor.lib.core.tool;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * 用来解析,保存xml
 * <p/>
 * 规范如下:
 * 节点名称和类名一致，节点属性和类的字段名一致，例如:
 * <Model name="" age="" />
 * <p/>
 * java 类定义:
 * class Model
 * {
 * public String name;
 * public int age;
 * }
 */
public class XmlHelper {
    /**
     * Needed only by readFromAssets. read and save work without it.
     */
    private Context mContext;

    public XmlHelper() {
    }

    public XmlHelper(Context context) {
        mContext = context;
    }


    /**
     * 从Assets读取一个文件,映射到一个List,List中的对象便是Class.
     *
     * @param fileName asset中的文件名字
     * @param clz      返回的List<M>中的类
     */
    public <M> List<M> readFromAssets(String fileName, Class<M> clz) {
        // A failure to open the asset is printed and leaves in as null, which read turns into a
        // null result.
        InputStream in = null;
        try {
            in = mContext.getAssets().open(fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return read(in, clz);
    }

    /**
     * 读取一个文件,映射到一个List,List中的对象便是Class.
     *
     * @param inputStream 输入流.
     * @param clz         返回的List<M>中的类
     */
    public <M> List<M> read(InputStream inputStream, Class<M> clz) {
        // A null stream gives null, which differs from the empty list returned for a document with
        // no matching elements.
        if (inputStream == null)
            return null;

        List<M> list = null;
        M model = null;

        try {
            XmlPullParser parser = Xml.newPullParser();
            // The list is created only in the START_DOCUMENT case, so the loop needs the first
            // event to be START_DOCUMENT before any matching end tag is handled.
            int eventType = parser.getEventType();
            parser.setInput(inputStream, "UTF-8");

            while (eventType != XmlPullParser.END_DOCUMENT) {
                String clzName = clz.getSimpleName();
                // getName is null for document and text events, and the switch does not use name
                // in those cases.
                String name = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        list = new ArrayList<M>();

                        break;
                    case XmlPullParser.START_TAG:
                        if (name.equals(clzName)) {
                            // Matching is exact and case-sensitive, so class Model matches a Model
                            // element but not a model element.
                            model = createModelByParser(clz, parser);
                        }

                        break;
                    case XmlPullParser.END_TAG:
                        if (name.equals(clzName)) {
                            // Appends the instance built at the matching start tag. A self-closing
                            // element produces both events in turn, so it is added once.
                            list.add(model);
                        }

                        break;
                    default:

                        break;
                }
                eventType = parser.next();
            }
            // The stream is closed here on success, and in the catch on failure. Any exception
            // returns the list as built so far, which may be partial.
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                inputStream.close();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }

        return list;
    }


    /**
     * newInstance needs an accessible no-argument constructor. Only fields declared by clz itself
     * are read, from the attributes of the current start tag. A field of another type is filled
     * recursively only when its name equals the current tag name, and that recursion reads the
     * same tag's attributes.
     */
    private <M> M createModelByParser(Class<M> clz, XmlPullParser parser)
            throws Exception {
        // 获得所有声明的字段
        Field[] fields = clz.getDeclaredFields();
        // 创建该类的对象
        M model = clz.newInstance();
        // 遍历所有的字段
        for (Field field : fields) {
            field.setAccessible(true);
            Class<?> type = field.getType();
            String fieldName = field.getName();

            // Boxed types such as Integer are neither primitive nor String, so they take the
            // nested-object branch.
            if (type.isPrimitive() || type.equals(String.class)) {
                // 基础类型
                String attrValue = parser.getAttributeValue(null, fieldName);
                setFieldValue(model, field, type, attrValue);
            } else {
                // 子项
                if (fieldName.equals(parser.getName())) {
                    field.set(model, createModelByParser(type, parser));
                }
            }
        }

        return model;
    }

    private <M> void setFieldValue(M model, Field field, Class<?> fieldType,
                                   String attrValue) {
        // A missing attribute leaves the field at its default. An empty attribute sets a String
        // field to empty text but leaves other types unchanged. Only float, int, long and boolean
        // are parsed, and other primitives such as double stay unset. A bad number such as
        // age="abc" is printed and leaves 0.
        if (attrValue != null) {
            try {
                if (fieldType.equals(String.class)) {
                    field.set(model, attrValue);
                } else if (!TextUtils.isEmpty(attrValue)) {
                    if (fieldType.equals(float.class)) {
                        field.setFloat(model, Float.parseFloat(attrValue));
                    } else if (fieldType.equals(int.class)) {
                        field.setInt(model, Integer.parseInt(attrValue));
                    } else if (fieldType.equals(long.class)) {
                        field.setLong(model, Long.parseLong(attrValue));
                    } else if (fieldType.equals(boolean.class)) {
                        // parseBoolean gives true only for "true" in any letter case, and every
                        // other text gives false.
                        field.setBoolean(model, Boolean.parseBoolean(attrValue));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 把models映射成xml存入out.
     */
    public <M> void save(List<M> models, OutputStream out) {
        // A null or empty list writes nothing and leaves out open.
        if (models == null || models.size() == 0)
            return;

        try {
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(out, "UTF-8");
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, "manifest");
            // Fields are taken from the first model's class and used for every element, so the
            // list must hold that one concrete class. Static fields are declared fields too and
            // are written.
            Class<?> clz = models.get(0).getClass();
            String clzName = clz.getSimpleName();
            Field[] fields = clz.getDeclaredFields();

            for (M m : models) {
                serializer.startTag(null, clzName);
                for (Field field : fields) {
                    field.setAccessible(true);
                    String key = field.getName();
                    String value = "";
                    Object val = field.get(m);
                    // A null field value is written as an empty attribute, for example name="".
                    if (val != null) {
                        value = String.valueOf(val);
                    }
                    if (value != null)
                        serializer.attribute(null, key, value);
                }
                serializer.endTag(null, clzName);
            }

            serializer.endTag(null, "manifest");
            serializer.endDocument();
            // On success this method closes out, so the caller must not write to it afterwards.
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
