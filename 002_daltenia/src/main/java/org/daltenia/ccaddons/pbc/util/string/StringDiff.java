package org.daltenia.ccaddons.pbc.util.string;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.bitbucket.cowwoc.diffmatchpatch.DiffMatchPatch;

/**
 * Text difference with the names of the diff-match-patch API (diff_main, Diff.operation,
 * Diff.text, Operation.EQUAL/DELETE/INSERT), handed on to the diff-match-patch library. Its
 * DiffMatchPatch class is final, so it is wrapped here rather than extended.
 */
public class StringDiff
{
    public static class Diff extends DiffMatchPatch.Diff
    {
        public Diff(DiffMatchPatch.Diff diff)
        {
            super(diff.operation, diff.text);
        }
    }

    public interface Operation
    {
        DiffMatchPatch.Operation EQUAL = DiffMatchPatch.Operation.EQUAL;
        DiffMatchPatch.Operation DELETE = DiffMatchPatch.Operation.DELETE;
        DiffMatchPatch.Operation INSERT = DiffMatchPatch.Operation.INSERT;
    }

    DiffMatchPatch m_dmp = new DiffMatchPatch();

    /**
     * The character runs of diffMain: "quick brown fox" to "quick fox jumps" gives EQUAL "quick ",
     * DELETE "brown ", EQUAL "fox", INSERT " jumps".
     */
    public List<Diff> diff_main(String text1, String text2)
    {
        LinkedList<DiffMatchPatch.Diff> diffs = m_dmp.diffMain(text1, text2);
        List<Diff> result = new ArrayList<Diff>();
        for (DiffMatchPatch.Diff diff : diffs)
        {
            result.add(new Diff(diff));
        }
        return result;
    }
}
