package org.daltenia.ccaddons.pbc.util.string;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bitbucket.cowwoc.diffmatchpatch.DiffMatchPatch;

/**
 * HTML difference in the manner of DaisyDiff, computed with diff-match-patch: both documents are
 * split into tags, words, punctuation marks and white space, the token sequences are compared,
 * and the result is the second document with added text in a "diff-html-added" span and removed
 * text in a "diff-html-removed" span. Tags of the second document are kept, removed tags are
 * dropped.
 */
public class DaisyDiffUtil
{
    static final Pattern s_token = Pattern.compile("<[^>]*>|\\s+|\\w+|[^\\s\\w]", Pattern.UNICODE_CHARACTER_CLASS);

    static final String s_addedOpen = "<span class='diff-html-added' style='background-color: #E0FFE0'>";

    static final String s_removedOpen = "<span class='diff-html-removed' style='background-color: #FFE0E0; text-decoration: line-through'>";

    public static String compareTextsDaisyDiff(String html1, String html2) throws Exception
    {
        Map<String, Character> codes = new HashMap<String, Character>();
        Map<Character, String> tokens = new HashMap<Character, String>();
        String chars1 = encode(html1, codes, tokens);
        String chars2 = encode(html2, codes, tokens);
        DiffMatchPatch dmp = new DiffMatchPatch();
        LinkedList<DiffMatchPatch.Diff> diffs = dmp.diffMain(chars1, chars2, false);
        dmp.diffCleanupSemantic(diffs);
        StringBuilder sb = new StringBuilder();
        for (DiffMatchPatch.Diff diff : diffs)
        {
            boolean inSpan = false;
            for (char c : diff.text.toCharArray())
            {
                String token = tokens.get(c);
                boolean tag = token.length() > 1 && token.startsWith("<");
                if (diff.operation == DiffMatchPatch.Operation.EQUAL || (tag && diff.operation == DiffMatchPatch.Operation.INSERT))
                {
                    inSpan = closeSpan(sb, inSpan);
                    sb.append(token);
                }
                else if (!tag)
                {
                    if (!inSpan)
                    {
                        sb.append(diff.operation == DiffMatchPatch.Operation.INSERT ? s_addedOpen : s_removedOpen);
                        inSpan = true;
                    }
                    sb.append(token);
                }
            }
            closeSpan(sb, inSpan);
        }
        return sb.toString();
    }

    private static boolean closeSpan(StringBuilder sb, boolean inSpan)
    {
        if (inSpan)
        {
            sb.append("</span>");
        }
        return false;
    }

    /**
     * One character per token, the same character for the same token in both texts. Codes start
     * at 1 and skip the surrogate range.
     */
    private static String encode(String html, Map<String, Character> codes, Map<Character, String> tokens)
    {
        StringBuilder sb = new StringBuilder();
        Matcher m = s_token.matcher(html == null ? "" : html);
        while (m.find())
        {
            String token = m.group();
            Character code = codes.get(token);
            if (code == null)
            {
                int next = tokens.size() + 1;
                if (next >= Character.MIN_SURROGATE)
                {
                    next += Character.MAX_SURROGATE - Character.MIN_SURROGATE + 1;
                }
                code = (char) next;
                codes.put(token, code);
                tokens.put(code, token);
            }
            sb.append(code.charValue());
        }
        return sb.toString();
    }
}
