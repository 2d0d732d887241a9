package MITI.bridges.oracle.biee.Import;

import MITI.sdk.MIRFolder;
import MITI.sdk.MIRFolderContent;

/**
 * Tests on the native types that browsing gives catalog objects; null is none of them.
 */
public class ObieeUtil
{
    /**
     * A folder, dashboard or the catalog root; dashboard pages are folders too but do not count.
     */
    public static boolean isFolder(MIRFolderContent content)
    {
        return (content instanceof MIRFolder) && !isDashboardPage(content);
    }

    public static boolean isDashboardPage(MIRFolderContent content)
    {
        return hasNativeType(content, "Dashboard Page");
    }

    /**
     * Answers reports, KPIs and dashboard prompts.
     */
    public static boolean isReport(MIRFolderContent content)
    {
        return hasNativeType(content, "Answers Report") || isKpiReport(content)
            || isDashboardPrompt(content);
    }

    public static boolean isKpiReport(MIRFolderContent content)
    {
        return hasNativeType(content, "KPI");
    }

    public static boolean isDashboardPrompt(MIRFolderContent content)
    {
        return hasNativeType(content, "Dashboard Prompt");
    }

    public static boolean isPublisherDataModel(MIRFolderContent content)
    {
        return hasNativeType(content, "Publisher DataModel");
    }

    public static boolean isPublisherReport(MIRFolderContent content)
    {
        return hasNativeType(content, "Publisher Report");
    }

    private static boolean hasNativeType(MIRFolderContent content, String nativeType)
    {
        return (content != null) && nativeType.equals(content.getNativeType());
    }
}
