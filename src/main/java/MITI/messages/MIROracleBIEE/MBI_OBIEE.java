/*
 * Declares the option ids that the Oracle BI EE import reads and the messages it logs. Each
 * Message fixes a MIRLogger level and a format whose %s slots are filled, in order, by the
 * arguments passed to log. For example, ObieeSession and the browse and download tasks pass a
 * server name, path or native id, followed by the exception text.
 */
package MITI.messages.MIROracleBIEE;

import MITI.messages.BridgeParameter;
import MITI.messages.Message;
import MITI.util.log.MIRLogger;

/**
 * The parameters and messages of the Oracle BI EE import bridge.
 */
public interface MBI_OBIEE
{
    /**
     * The tests set options under these same names: "server", "user", "password" and "subset".
     */
    BridgeParameter BP_SERVER_URL = new BridgeParameter("server", null);
    BridgeParameter BP_LOGIN_USER = new BridgeParameter("user", null);
    BridgeParameter BP_LOGIN_PASSWORD = new BridgeParameter("password", null);
    BridgeParameter BP_REPOSITORY_SUBSET = new BridgeParameter("subset", null);

    /**
     * ERR_GENERIC_ERROR takes a single argument that fills its only slot.
     */
    Message ERR_GENERIC_ERROR = new Message(MIRLogger.ERROR, "Error: %s");
    /**
     * This takes the user first and then the server. ERR_LOGIN_FAULT below takes the server host
     * and then the fault text, as ObieeSession.login passes them.
     */
    Message ERR_LOGIN_FAILED = new Message(MIRLogger.ERROR,
        "Unable to log in as '%s' to '%s'.");
    Message ERR_LOGIN_FAULT = new Message(MIRLogger.ERROR, "Login to '%s' failed: %s");
    /**
     * Despite the ERR_ prefix, these two log at WARNING level, so one failed listing or download
     * is reported without an ERROR. The first slot gets the path or native id, and the second gets
     * the exception message.
     */
    Message ERR_BROWSE_FAILED = new Message(MIRLogger.WARNING, "Unable to list '%s': %s");
    Message ERR_DOWNLOAD_FAILED = new Message(MIRLogger.WARNING, "Unable to download '%s': %s");
    /**
     * ImportJobTest expects this text when the RPD file holds UDML instead of XML and nothing gets
     * converted.
     */
    Message ERR_NO_OBISERVER_IMPORTED = new Message(MIRLogger.ERROR,
        "No Oracle BI Server repository (RPD) was imported.");
    Message ERR_RETRIEVING_RPD = new Message(MIRLogger.ERROR,
        "Unable to retrieve the repository '%s' from the cache.");
    /**
     * ImportJobTest expects this text when the RPD lacks a subject area that the server has.
     */
    Message ERR_RPD_MISMATCH = new Message(MIRLogger.ERROR,
        "The repository (RPD) does not match the subject areas of the server.");
    Message ERR_ERROR_IMPORTING_MODEL = new Message(MIRLogger.ERROR,
        "Error importing the model '%s': %s");
    Message WARN_NON_XML_RPD = new Message(MIRLogger.WARNING,
        "The repository file is not an XML file.");
    Message WARN_PARSING_DASHBOARD_PAGE = new Message(MIRLogger.WARNING,
        "Unable to parse the dashboard page '%s'.");
    Message WRN_NO_SSL_STORE = new Message(MIRLogger.WARNING,
        "No SSL certificate store found at '%s'.");
    /**
     * The next two name one subject area found on only one side: here the server side, below the
     * repository side.
     */
    Message WRN_SUBJECT_AREA_NOT_FOUND_IN_RPD = new Message(MIRLogger.WARNING,
        "The subject area '%s' of the server is not in the repository.");
    Message WRN_SUBJECT_AREA_NOT_FOUND_ON_SERVER = new Message(MIRLogger.WARNING,
        "The subject area '%s' of the repository is not on the server.");
    /**
     * Takes one argument, the object that could not be found.
     */
    Message OBJECT_NOT_FOUND = new Message(MIRLogger.WARNING, "Object not found: '%s'.");
    Message PUBLISHER_REPORT_MISSING_DATA_MODEL = new Message(MIRLogger.WARNING,
        "The data model of the Publisher report '%s' was not found.");
    Message MSG_NO_DASHBOARD_PAGE_XML = new Message(MIRLogger.WARNING,
        "No XML was downloaded for the dashboard page '%s'.");
    /**
     * Takes the page first, then the path it refers to that is absent from the catalog.
     */
    Message MSG_NO_DASHBOARD_PAGE_REF_CONTENT = new Message(MIRLogger.WARNING,
        "The dashboard page '%s' refers to '%s', which is not in the catalog.");
    /**
     * The caching test looks for these two texts to tell a reused repository model from a fresh
     * conversion.
     */
    Message MSG_USING_CACHED_RPD = new Message(MIRLogger.INFO,
        "Using the cached model of the repository '%s'.");
    Message MSG_NON_CACHED_RPD = new Message(MIRLogger.INFO, "Converted the repository '%s'.");
    Message MSG_NUM_WORKER_THREADS = new Message(MIRLogger.INFO, "Worker threads: %s");
    Message MSG_IMPORT_ELAPSED_TIME = new Message(MIRLogger.INFO, "Import time: %s");
    /**
     * In these formats %% stands for a literal percent sign, so each line shows a time followed by
     * its share, as in "(40%)".
     */
    Message MSG_BROWSE_TIME = new Message(MIRLogger.INFO, "Browse time: %s (%s%%)");
    Message MSG_DOWNLOAD_TIME = new Message(MIRLogger.INFO, "Download time: %s (%s%%)");
    Message MSG_MIMB_TIME = new Message(MIRLogger.INFO, "Conversion time: %s (%s%%)");
    Message INFO_DASHBOARD_DEPENDENCIES = new Message(MIRLogger.INFO,
        "Importing dashboard pages referenced by other pages.");
    /**
     * Takes three counts in the order imported, failed, ignored. The report and Publisher
     * summaries below take only imported, then failed.
     */
    Message INFO_IMPORTED_DASHBOARDS = new Message(MIRLogger.INFO,
        "Dashboard pages: %s imported, %s failed, %s ignored.");
    Message INFO_IMPORTED_REPORTS = new Message(MIRLogger.INFO, "Reports: %s imported, %s failed.");
    Message INFO_IMPORTED_PUBLISHER_DATAMODELS = new Message(MIRLogger.INFO,
        "Publisher data models: %s imported, %s failed.");
    Message INFO_IMPORTED_PUBLISHER_REPORTS = new Message(MIRLogger.INFO,
        "Publisher reports: %s imported, %s failed.");
    /**
     * STATUS messages. The login pair takes the user, then the server.
     */
    Message STS_LOGIN_IN_PROGRESS = new Message(MIRLogger.STATUS, "Logging in as '%s' to '%s'.");
    Message STS_LOGIN_SUCCESS = new Message(MIRLogger.STATUS, "Logged in as '%s' to '%s'.");
    Message STS_IMPORTING_FOLDER_STRUCTURE = new Message(MIRLogger.STATUS,
        "Importing the folder structure.");
    Message STS_IMPORTING_MODEL = new Message(MIRLogger.STATUS, "Importing the repository '%s'.");
    /**
     * The caching test expects no text starting with "Downloading" on a second incremental run.
     */
    Message STS_DOWNLOADING_DASHBOARDS = new Message(MIRLogger.STATUS,
        "Downloading %s dashboard pages.");
    Message STS_IMPORTING_DASHBOARDS = new Message(MIRLogger.STATUS, "Importing %s dashboard pages.");
    Message STS_IMPORTING_DASHBOARD_PAGE = new Message(MIRLogger.STATUS,
        "Importing the dashboard page '%s'.");
    Message STS_DOWNLOADING_REPORTS = new Message(MIRLogger.STATUS, "Downloading %s reports.");
    Message STS_IMPORTING_REPORTS = new Message(MIRLogger.STATUS, "Importing %s reports.");
    Message STS_DOWNLOADING_PUBLISHER_DATAMODELS = new Message(MIRLogger.STATUS,
        "Downloading %s Publisher data models.");
    Message STS_IMPORTING_PUBLISHER_DATAMODELS = new Message(MIRLogger.STATUS,
        "Importing %s Publisher data models.");
    Message STS_DOWNLOADING_PUBLISHER_REPORTS = new Message(MIRLogger.STATUS,
        "Downloading %s Publisher reports.");
    Message STS_IMPORTING_PUBLISHER_REPORTS = new Message(MIRLogger.STATUS,
        "Importing %s Publisher reports.");
}
