package org.daltenia.ccaddons.pbc.util.splitlaunchpad;

import org.daltenia.ccaddons.pbc.util.JAXBLogic;
import org.daltenia.jsfserver.streamstore.StreamStore;
import org.daltenia.jsfserver.util.useraccess.UserAccessMgr;

/**
 * Default persistence of split dashboard layouts: one XML per user and persist id in the
 * StreamStore, at /ccsplitdashboard/info/<user>/<persistId>.
 */
public class CCSplitDashboardLogic
{
    public static void saveSplitInfo(String persistId, SplitInfo splitInfo)
    {
        String xml = JAXBLogic.marshalObject(splitInfo);
        StreamStore.getInstance().writeUTF8(calculateStreamPath(persistId), xml, true);
    }

    /**
     * Returns the stored layout. Without one (or when it cannot be read) a single empty content
     * leaf is returned, or an Error thrown when withError is true.
     */
    public static SplitInfo readSplitInfo(String persistId, boolean withError)
    {
        try
        {
            String xml = StreamStore.getInstance().readUTF8(calculateStreamPath(persistId), false);
            if (xml != null)
            {
                return (SplitInfo) JAXBLogic.unmarshalObject(xml, SplitInfo.class);
            }
        }
        catch (Throwable t)
        {
            if (withError)
            {
                throw new Error("Problem reading split dashboard layout: " + persistId, t);
            }
        }
        if (withError)
        {
            throw new Error("No split dashboard layout stored for: " + persistId);
        }
        return new SplitInfo(ENUMSplitInfoType.CONTENT);
    }

    private static String calculateStreamPath(String persistId)
    {
        return "/ccsplitdashboard/info/" + UserAccessMgr.getCurrentUser() + "/" + persistId;
    }
}
