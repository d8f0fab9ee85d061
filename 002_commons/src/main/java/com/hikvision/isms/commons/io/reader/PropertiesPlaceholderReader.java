package com.hikvision.isms.commons.io.reader;

import com.hikvision.isms.commons.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Read Properties from input stream, parse placeholder, {@code ${value}}, variables.<br>
 * And you can get the variables from {@code getProperties} method, the variables in key set of map,
 * but variable value has been dispose, look like:<br>
 * for input code:<br>
 * {@code
   variables.0=a.ss
   variables.1=${variables.0}.bb
   variables.2=${variables.1}.cc.${variables.0}
   v=${variables.2}
   }<br>
 * output map data as follow:<br>
 * {@code
   variables.0=a.ss
   variables.1=a.ss.bb
   variables.2=a.ss.bb.cc.a.ss
   v=a.ss.bb.cc.a.ss
   }<br>
 * note: the original data still in {@code getDefaults} method result.
 */
public class PropertiesPlaceholderReader {

    /**
     * A placeholder opens with the two characters "${" and closes with "}".
     */
    protected char PREFIX_F = '$';

    protected char PREFIX_S = '{';

    protected char SUFFIX = '}';

    protected Properties defaults;

    protected Map<String, String> placeholderProperties = new ConcurrentHashMap<String, String>();

    public void load(InputStream in) throws IOException {
        // Each load replaces defaults, but placeholderProperties keeps keys from earlier loads
        // unless they are overwritten.
        defaults = new Properties();
        defaults.load(in);
        initPlaceholder();
    }

    public Properties getDefaults() {
        return defaults;
    }

    public Map<String, String> getProperties() {
        return placeholderProperties;
    }

    protected void initPlaceholder() {
        for (Map.Entry<Object, Object> entry : defaults.entrySet()) {
            placeholderProperties.put(entry.getKey().toString(), placeholderValue(entry.getKey().toString()));
        }
    }

    protected String placeholderValue(String key) {
        // Resolves recursively: each ${name} is replaced by the fully resolved value of name. With
        // a=x and b=${a}.y, b becomes x.y.
        String value = defaults.getProperty(key);
        String[] vars = scanVariables(value);

        if (vars.length > 0) {
            for (String var : vars) {
                String realValue = placeholderValue(var);
                value = StringUtils.replace(value, String.valueOf(new char[] { PREFIX_F, PREFIX_S }) + var
                        + SUFFIX,
                        realValue);
            }
        }
        return value;
    }

    /**
     * Returns the names between "${" and the next "}" in order, for example ["a", "b"] for
     * "${a}.${b}". Blank input gives an empty array.
     */
    protected String[] scanVariables(String s) {
        List<String> variables = new ArrayList<String>();
        if (StringUtils.isBlank(s)) {
            return variables.toArray(new String[variables.size()]);
        }
        int beginIndex = -1;
        int endIndex = -1;
        int l = s.length();

        for (int i = 0; i < l; i++) {
            // At the last index the character is compared with itself, which cannot be both '$'
            // and '{', so no read goes past the end.
            if (PREFIX_F == s.charAt(i)
                    && PREFIX_S == s.charAt(i + 1 == s.length() ? i : i + 1)) {
                beginIndex = i + 2;
            }
            if (SUFFIX == s.charAt(i)) {
                endIndex = i;
            }
            // An empty "${}" gives begin equal to end and yields no name.
            if (beginIndex != -1 && endIndex != -1 && beginIndex < endIndex && endIndex < l) {
                String variable = s.substring(beginIndex, endIndex);
                variables.add(variable);
                beginIndex = -1;
                endIndex = -1;
            }
        }

        return variables.toArray(new String[variables.size()]);
    }

}
