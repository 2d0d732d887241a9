/* Stand-in for the bridge host's class of the same name. */
package MITI.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * "-name value" pairs, as in the miscellaneous option; a value in double quotes may hold spaces,
 * and a name followed by another name has an empty value.
 */
public class MiscParams
{
    private final Map<String, String> values = new LinkedHashMap<String, String>();

    public static MiscParams parse(String text)
    {
        MiscParams params = new MiscParams();
        String name = null;
        int i = 0;
        int length = (text == null) ? 0 : text.length();
        while (i < length) {
            char c = text.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
                continue;
            }
            int end;
            String token;
            if (c == '"') {
                end = text.indexOf('"', i + 1);
                end = (end < 0) ? length : end;
                token = text.substring(i + 1, end);
                end++;
            } else {
                end = i;
                while ((end < length) && !Character.isWhitespace(text.charAt(end))) {
                    end++;
                }
                token = text.substring(i, end);
            }
            i = end;
            if ((c != '"') && token.startsWith("-")) {
                name = token;
                params.values.put(name, "");
            } else if (name != null) {
                params.values.put(name, token);
                name = null;
            }
        }
        return params;
    }

    public String getValue(String name)
    {
        return this.values.get(name);
    }

    public void addValue(String name, String value)
    {
        this.values.put(name, value);
    }

    public void removeValue(String name)
    {
        this.values.remove(name);
    }

    @Override
    public String toString()
    {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : this.values.entrySet()) {
            if (text.length() > 0) {
                text.append(' ');
            }
            text.append(entry.getKey());
            if (!entry.getValue().isEmpty()) {
                text.append(" \"").append(entry.getValue()).append('"');
            }
        }
        return text.toString();
    }
}
