/* Stand-in for the bridge host's import summary. */
package MITI.BiBridgeLib;

import MITI.sdk.MIRDirectoryStructureModel;
import MITI.sdk.MIRFolder;
import MITI.sdk.MIRFolderContent;
import MITI.sdk.mix.MIRMixManager;
import MITI.util.log.MIRLogger;

import java.util.Iterator;

/**
 * Logs how many folders, contents and connections the structure holds.
 */
public class MIRBiSummarizer
{
    private int folders = 0;
    private int contents = 0;

    public void run(MIRDirectoryStructureModel structure, MIRMixManager xmiManager)
    {
        count(structure.getFolderContentIterator());
        int connections = 0;
        for (Iterator<?> i = structure.getConnectionStoreContentIterator(); i.hasNext(); i.next()) {
            connections++;
        }
        MIRLogger.getLogger().log(MIRLogger.INFO, String.format(
            "Imported %d folders, %d contents and %d connections.",
            this.folders, this.contents, connections), null);
    }

    private void count(Iterator<MIRFolderContent> iterator)
    {
        while (iterator.hasNext()) {
            MIRFolderContent content = iterator.next();
            if (content instanceof MIRFolder) {
                this.folders++;
                count(((MIRFolder)content).getFolderContentIterator());
            } else {
                this.contents++;
            }
        }
    }
}
