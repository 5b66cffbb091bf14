/*
 * Splits a rule string into a regex pattern and a stack of transformation tags that wrapped it,
 * then applies those tags to a value matched by the pattern. parse strips any recognized leading
 * tag and keeps the text between one marker's first index and another marker's last index,
 * repeating until no tag matches. applyDecoders walks that stack from top to bottom and maps each
 * tag to a TextCodec, UnicodeEscaper or URL encode or decode step. A tag that matches no branch
 * leaves the value unchanged.
 */
package dorralin.pro.Widget.fetch;

import dorralin.pro.Utils.TextCodec;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ListIterator;
import java.util.Stack;

import dorralin.pro.Strings;
import dorralin.pro.Utils.UnicodeEscaper;

public class EncodedRule {
    /**
     * Tags recognized at the start of a rule, checked in this array order on each pass; after one
     * tag is stripped, a later entry can still match the trimmed rule in the same pass.
     */
    private static final String[] decodeTags = new String[] {Strings.decode(""),
            Strings.decode(""),
            Strings.decode(""),
            Strings.decode(""),
            Strings.decode(""),
            Strings.decode("")};
    private final String pattern;
    /**
     * Tags in the order they were stripped, outermost at the bottom, so the top holds the tag
     * nearest the pattern.
     */
    private final Stack<String> decoders;

    public EncodedRule(String pattern, Stack<String> decoders) {

        this.pattern = pattern;
        this.decoders = decoders;
    }

    // Unwraps nested decoder tags around the pattern, remembering each tag in the order found.
    public static EncodedRule parse(String rule) {
        // A null rule gives null, which the SourceConfig getters pass straight on, so optional
        // rules must be null-checked by callers.
        if (rule == null) return null;
        Stack<String> decoders = new Stack<>();
        boolean isFound;
        // The loop repeats until a full pass finds no tag, so any depth of nesting is unwrapped; a
        // pattern wrapped in tag A around tag B ends with decoders [A, B] and the bare pattern.
        do {
            isFound = false;
            for (String decodeTag : decodeTags) {
                if (rule.startsWith(decodeTag)) {
                    isFound = true;
                    // If the opening marker is absent, indexOf gives -1 and the cut starts at 0;
                    // if the closing marker is absent, lastIndexOf gives -1 and substring throws.
                    rule = rule.substring(rule.indexOf(Strings.decode("")) + 1, rule.lastIndexOf(Strings.decode("")));
                    decoders.push(decodeTag);
                }
            }
        } while (isFound);

        return new EncodedRule(rule, decoders);
    }


    /**
     * The stack is read with a list iterator, so it is not popped and the same EncodedRule can be
     * applied again.
     */
    public static String applyDecoders(String rawValue, Stack<String> decoders) {
        // the innermost tag (pushed last) is applied first
        ListIterator<String> iterator = decoders.listIterator(decoders.size());
        while (iterator.hasPrevious()) {
            String decoder = iterator.previous();
            if (decoder.equals(Strings.decode(""))) {
                rawValue = TextCodec.decode(rawValue);
            } else if (decoder.equals(Strings.decode(""))) {
                rawValue = TextCodec.encode(rawValue);
            } else if (decoder.equals(Strings.decode(""))) {
                rawValue = UnicodeEscaper.unescapeUnicode(rawValue);
            } else if (decoder.equals(Strings.decode(""))) {
                rawValue = UnicodeEscaper.escapeUnicode(rawValue);
            } else if (decoder.equals(Strings.decode(""))) {
                try {
                    rawValue = URLDecoder.decode(rawValue, Strings.decode(""));
                } catch (UnsupportedEncodingException ex) {
                    try {
                        rawValue = URLEncoder.encode(rawValue, Strings.decode(""));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            } else if (decoder.equals(Strings.decode(""))) {
                // A charset failure only prints the stack trace; the value then passes on
                // unchanged to the next tag.
                try {
                    rawValue = URLEncoder.encode(rawValue, Strings.decode(""));
                } catch (UnsupportedEncodingException ignored) {
                    try {
                        rawValue = URLEncoder.encode(rawValue, Strings.decode(""));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // With an empty stack the input is returned as it came.
        return rawValue;
    }

    public Stack<String> getDecoders() {
        return decoders;
    }

    public String getPattern() {
        return pattern;
    }

}
