package ht.sview.util;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * xml的属性的工具util
 */

public class XmlUtil {

    /**
     * convert escaped XML char, i.e. &amp; to &
     */
    public static String unescapeXml(String str) {
        // &amp; is replaced first, so "&amp;lt;" becomes "<" rather than "&lt;".
        str = replaceAllOccurrences(str,"&amp;", "&");
        str = replaceAllOccurrences(str,"&lt;", "<");
        str = replaceAllOccurrences(str,"&gt;", ">");
        str = replaceAllOccurrences(str,"&apos;", "'");
        str = replaceAllOccurrences(str,"&quot;", "\"");
        return str;
    }

    /**
     * escape XML char, i.e. & to &amp;
     */
    public static String escapeXml(String str) {
        // Null input gives an empty string, unlike unescapeXml, which returns null.
        String res = "";
        if(str != null) {
            res = str;
            // & is escaped first so the entities added next are not escaped twice.
            res = replaceAllOccurrences(res,"&", "&amp;");
            res = replaceAllOccurrences(res,"<", "&lt;");
            res = replaceAllOccurrences(res,">", "&gt;");
            res = replaceAllOccurrences(res,"'", "&apos;");
            res = replaceAllOccurrences(res,"\"", "&quot;");
        }

        return res;
    }

    /**
     * given a Node, return the int value of a named attribute
     * @param attrs the attributes of a Node
     * @param name the name of the attribute
     * @param def default value to return if the attribute doesn't exist
     * @return the value of the attribute or the default value
     */
    public static int getIntAttr(NamedNodeMap attrs, String name, int def) {
        // A present but non-numeric value throws NumberFormatException rather than returning def.
        Node n = attrs.getNamedItem(name);
        if(n != null) {

            return  Integer.parseInt(n.getNodeValue());
        }
        return def;
    }

    /**
     * given a Node, return the boolean value of a named attribute
     * @param attrs the attributes of a Node
     * @param name the name of the attribute
     * @param def default value to return if the attribute doesn't exist
     * @return the value of the attribute or the default value
     */
    public static boolean getBooleanAttr(NamedNodeMap attrs, String name, boolean def) {
        Node n = attrs.getNamedItem(name);
        if(n != null) {

            // Any value other than "true" (case ignored) gives false, not def.
            return  Boolean.parseBoolean(n.getNodeValue());
        }
        return def;
    }

    /**
     * given a Node, return the float value of a named attribute
     * @param attrs the attributes of a Node
     * @param name the name of the attribute
     * @param def default value to return if the attribute doesn't exist
     * @return the value of the attribute or the default value
     */
    public static float getFloatAttr(NamedNodeMap attrs, String name, float def) {
        Node n = attrs.getNamedItem(name);
        if(n != null) {
            // A non-numeric value throws NumberFormatException.
            return Float.parseFloat(n.getNodeValue());
        }
        return def;
    }

    /**
     * given a Node, return the String of a named attribute
     * @param attrs the attributes of a Node
     * @param name the name of the attribute
     * @param def default value to return if the attribute doesn't exist
     * @return the value of the attribute or the default value
     */
    public static String getStringAttr(NamedNodeMap attrs, String name, String def) {
        Node n = attrs.getNamedItem(name);
        if(n != null) {
            return n.getNodeValue();
        }
        return def;
    }

    /**
     * 根据指定的模式串替换字符串中所有指定字串
     * @param   src     处理的字符串
     * @param   rgx     被替换的字串
     * @param   nstr    替换成的字串
     * @return  返回的字符串
     */
    public static String replaceAllOccurrences(String src, String rgx, String nstr) {
        String substr=src;
        if(src!=null) {
            int i=substr.indexOf(rgx);
            if ( i >= 0) {
                String result="";
                while(i>=0) {
                    // Builds the result from the text before each match plus the replacement;
                    // "a.b.c" with "." to "-" gives "a-b-c".
                    result+=substr.substring(0,i)+nstr;
                    substr=substr.substring(i+rgx.length());
                    i=substr.indexOf(rgx);
                }
                result+=substr;
                substr=result;
            }
        }
        return substr;
    }

    public static String defaultValue = "";
}
