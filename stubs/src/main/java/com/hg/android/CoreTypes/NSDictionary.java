// Stand-in for the engine (com.hg.android): a property-list dictionary, read with dd-plist.
package com.hg.android.CoreTypes;

import android.content.Context;

import com.dd.plist.NSArray;
import com.dd.plist.NSNumber;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class NSDictionary extends NSObject {
    private final com.dd.plist.NSDictionary dict;

    private NSDictionary(com.dd.plist.NSDictionary dict) {
        this.dict = dict;
    }

    /** Reads a plist from the app's assets; null when it is missing or not a dictionary. */
    public static NSDictionary dictionaryWithAsset(Context c, String file) {
        try (InputStream in = c.getAssets().open(file)) {
            return dictionaryWithInputStream(c, in);
        } catch (Exception e) {
            return null;
        }
    }

    public static NSDictionary dictionaryWithInputStream(Context c, InputStream in) {
        try {
            com.dd.plist.NSObject o = PropertyListParser.parse(in);
            return o instanceof com.dd.plist.NSDictionary ? new NSDictionary((com.dd.plist.NSDictionary) o) : null;
        } catch (Exception e) {
            return null;
        }
    }

    public Set<String> getKeys() {
        return new LinkedHashSet<>(dict.keySet());
    }

    public boolean hasKey(String key) {
        return dict.containsKey(key);
    }

    /** Nested dictionaries come back as NSDictionary, strings as String, numbers as Integer/Float/Boolean. */
    public Object objectForKey(String key) {
        return convert(dict.objectForKey(key));
    }

    /** The value as an int; NumberFormatException when it is missing or not a number. */
    public int getIntValue(String key) {
        Object o = objectForKey(key);
        if (o instanceof Number) {
            return ((Number) o).intValue();
        }
        if (o instanceof Boolean) {
            return ((Boolean) o) ? 1 : 0;
        }
        if (o == null) {
            throw new NumberFormatException("no value for " + key);
        }
        String s = o.toString().trim();
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return (int) Double.parseDouble(s);
        }
    }

    static Object convert(com.dd.plist.NSObject o) {
        if (o == null) {
            return null;
        }
        if (o instanceof com.dd.plist.NSDictionary) {
            return new NSDictionary((com.dd.plist.NSDictionary) o);
        }
        if (o instanceof NSString) {
            return ((NSString) o).getContent();
        }
        if (o instanceof NSNumber) {
            NSNumber n = (NSNumber) o;
            switch (n.type()) {
            case NSNumber.BOOLEAN:
                return n.boolValue();
            case NSNumber.INTEGER:
                return n.intValue();
            default:
                return n.floatValue();
            }
        }
        if (o instanceof NSArray) {
            List<Object> list = new ArrayList<>();
            for (com.dd.plist.NSObject e : ((NSArray) o).getArray()) {
                list.add(convert(e));
            }
            return list;
        }
        return o.toJavaObject();
    }
}
