/*
 * Picks an import bridge id from a catalog content's native type and passes it, with the input
 * file and the target XMI resource, to MIMBTask. The setters add optional bridge parameters only
 * when they are given a non-empty value.
 */
package MITI.bridges.oracle.biee.Import;

import MITI.bridges.cache.MIMBCacheResourceFile;
import MITI.bridges.concurrent.MIMBTask;
import MITI.messages.BridgeParameter;
import MITI.messages.MIROracleBIPublisher.MBI_OBIP;
import MITI.messages.MIROracleBIServer.MBI_OBI;
import MITI.sdk.MIRFolderContent;

/**
 * Converts one downloaded object, or the RPD, with the import bridge its native type calls for.
 */
public class ObieeMIMBTask extends MIMBTask
{
    public ObieeMIMBTask(MIRFolderContent content, String inputFile, MIMBCacheResourceFile xmi)
    {
        super(getBridgeId(content), inputFile, xmi);
    }

    /**
     * Answers reports, KPIs and dashboard prompts map to OracleBiAnswers, and Publisher data
     * models and reports map to OracleBiPublisher. The native type "RPD" maps to OracleBiServer,
     * and any other type yields a null bridge id.
     */
    private static String getBridgeId(MIRFolderContent content)
    {
        if (ObieeUtil.isReport(content)) {
            return "OracleBiAnswers";
        }
        if (ObieeUtil.isPublisherDataModel(content) || ObieeUtil.isPublisherReport(content)) {
            return "OracleBiPublisher";
        }
        return "RPD".equals(content.getNativeType()) ? "OracleBiServer" : null;
    }

    public void setVariablesFile(String path)
    {
        setNonEmptyParameter(MBI_OBI.BP_VARIABLE_VALUES_FILE, path);
    }

    public void setOptimizeForLargeModels(String value)
    {
        setNonEmptyParameter(MBI_OBI.BP_OPTIMIZE_FOR_LARGE_MODELS, value);
    }

    public void setDataSourcesFile(String path)
    {
        setNonEmptyParameter(MBI_OBIP.BP_DATASOURCES_FILE, path);
    }

    private void setNonEmptyParameter(BridgeParameter parameter, String value)
    {
        // Null or empty values are skipped, so an option left blank leaves its parameter unset
        // instead of setting it to an empty string.
        if ((value != null) && !value.isEmpty()) {
            setParameter(parameter, value);
        }
    }
}
