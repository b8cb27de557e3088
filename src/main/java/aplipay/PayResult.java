/*
 * Parses Alipay's raw result text. Only resultStatus is kept, and it stays null for empty input or
 * when that key is absent.
 */
package aplipay;

import android.text.TextUtils;

/**
 * Alipay's answer "resultStatus={9000};memo={...};result={...}" taken apart.
 */
public class PayResult {
    private String resultStatus;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        resultStatus = getValue(rawResult, "resultStatus");
    }

    /** the text between "key={" and its closing "}" */
    private String getValue(String content, String key) {
        String prefix = key + "={";
        int start = content.indexOf(prefix);
        if (start < 0) {
            return null;
        }
        start += prefix.length();
        // Example: in resultStatus={9000};memo={} the value ends at the first "};", giving 9000.
        // When it is the last field and has no "};", the last "}" ends it instead.
        int end = content.indexOf("};", start);
        if (end < 0) {
            end = content.lastIndexOf("}");
        }
        if (end < start) {
            return null;
        }
        return content.substring(start, end);
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
