/* Stand-in for the bridge host's model conversion task and the three converters it runs. */
package MITI.bridges.concurrent;

import MITI.MIRException;
import MITI.bridges.cache.MIMBCacheResourceFile;
import MITI.messages.BridgeParameter;
import MITI.sdk.MIROlapSchema;
import MITI.sdk.MIRStoreConnection;
import MITI.sdk.MIRStoreModel;
import MITI.sdk.mix.MIRMixManager;
import MITI.util.MiscParams;
import MITI.util.log.MIRLogger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Converts one input file into an XMI file with the import bridge it names: OracleBiServer (RPD
 * XML), OracleBiAnswers (report, KPI or prompt XML) or OracleBiPublisher (a data model .xdm or a
 * report .xdoz). The output is marked written when the conversion succeeds.
 */
public class MIMBTask extends Task
{
    private static final String BI_SERVER = "ORACLE BI SERVER";

    private final String bridgeId;
    private final String inputFile;
    private final MIMBCacheResourceFile output;
    private final Map<String, String> parameters = new HashMap<String, String>();
    private String miscellaneous = "";

    public MIMBTask(String bridgeId, String inputFile, MIMBCacheResourceFile output)
    {
        this.bridgeId = bridgeId;
        this.inputFile = inputFile;
        this.output = output;
    }

    /**
     * The stand-in converters read none of these values.
     */
    public void setParameter(BridgeParameter parameter, String value)
    {
        this.parameters.put(parameter.getParameterId(), value);
    }

    public void setMiscellaneous(String miscellaneous)
    {
        this.miscellaneous = miscellaneous;
    }

    @Override
    public Boolean call()
    {
        this.successful = false;
        try {
            MIRStoreModel model = new MIRStoreModel();
            String name = MiscParams.parse(this.miscellaneous).getValue("-model.name");
            model.setName(((name == null) || name.isEmpty()) ? new File(this.inputFile).getName() : name);
            model.setNativeType(this.bridgeId);
            Map<String, MIRStoreConnection> stores = new LinkedHashMap<String, MIRStoreConnection>();
            if (this.bridgeId.equals("OracleBiServer")) {
                convertRepository(parse(Files.newInputStream(new File(this.inputFile).toPath())),
                    model, stores);
            } else if (this.bridgeId.equals("OracleBiAnswers")) {
                convertReport(model, stores);
            } else if (this.bridgeId.equals("OracleBiPublisher")) {
                for (Document doc : readPublisherFiles()) {
                    convertPublisher(doc, stores);
                }
            } else {
                throw new MIRException("Unknown bridge: " + this.bridgeId);
            }
            for (MIRStoreConnection store : stores.values()) {
                model.addStoreConnection(store);
            }
            MIRMixManager.saveModel(model, this.output.getFile());
            this.output.setWritten();
            this.successful = true;
        } catch (Exception e) {
            MIRLogger.getLogger().log(MIRLogger.ERROR, String.format(
                "%s could not convert '%s': %s", this.bridgeId, this.inputFile, e), e);
        }
        return this.successful;
    }

    private static Document parse(InputStream in) throws Exception
    {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        } finally {
            in.close();
        }
    }

    private static void addStore(Map<String, MIRStoreConnection> stores, String name,
        String nativeType, String systemType, int storeType, String connection)
    {
        if (stores.containsKey(name)) {
            return;
        }
        MIRStoreConnection store = new MIRStoreConnection();
        store.setName(name);
        store.setNativeType(nativeType);
        store.setSystemType(systemType);
        store.setStoreType((short)storeType);
        store.setConnection(connection);
        stores.put(name, store);
    }

    /**
     * Each PresentationCatalog is a subject area; each Database a store connection.
     */
    private static void convertRepository(Document doc, MIRStoreModel model,
        Map<String, MIRStoreConnection> stores)
    {
        model.setNativeType("RPD");
        model.setSystemType(BI_SERVER);
        NodeList catalogs = doc.getElementsByTagName("PresentationCatalog");
        for (int i = 0; i < catalogs.getLength(); i++) {
            MIROlapSchema schema = new MIROlapSchema();
            schema.setName(((Element)catalogs.item(i)).getAttribute("name"));
            schema.setNativeType("Subject Area");
            model.addDataPackage(schema);
        }
        NodeList databases = doc.getElementsByTagName("Database");
        for (int i = 0; i < databases.getLength(); i++) {
            Element database = (Element)databases.item(i);
            addStore(stores, database.getAttribute("name"), "Database",
                database.getAttribute("type"), 0, "");
        }
    }

    /**
     * Each subjectArea attribute is an OLAP connection; VALUEOF( in the text adds Variables.
     */
    private void convertReport(MIRStoreModel model, Map<String, MIRStoreConnection> stores)
        throws Exception
    {
        byte[] content = Files.readAllBytes(new File(this.inputFile).toPath());
        NodeList elements = parse(new ByteArrayInputStream(content))
            .getElementsByTagName("*");
        for (int i = 0; i < elements.getLength(); i++) {
            Element element = (Element)elements.item(i);
            if (element.hasAttribute("subjectArea")) {
                String name = element.getAttribute("subjectArea").replace("\"", "");
                addStore(stores, name, name.startsWith("XSA(") ? "XSA" : "Subject Area",
                    BI_SERVER, 1, "");
            }
        }
        if (new String(content, StandardCharsets.UTF_8).contains("VALUEOF(")) {
            addStore(stores, "Variables", "Variables", BI_SERVER, 1, "");
        }
    }

    /**
     * The .xdm itself, or the _report.xdo and _datamodel.xdm of a .xdoz archive.
     */
    private List<Document> readPublisherFiles() throws Exception
    {
        List<Document> docs = new ArrayList<Document>();
        if (!this.inputFile.endsWith(".xdoz")) {
            docs.add(parse(Files.newInputStream(new File(this.inputFile).toPath())));
            return docs;
        }
        try (ZipFile zip = new ZipFile(this.inputFile)) {
            for (String name : new String[] { "_report.xdo", "_datamodel.xdm" }) {
                ZipEntry entry = zip.getEntry(name);
                if (entry != null) {
                    docs.add(parse(zip.getInputStream(entry)));
                }
            }
        }
        return docs;
    }

    private static void convertPublisher(Document doc, Map<String, MIRStoreConnection> stores)
    {
        NodeList models = doc.getElementsByTagName("dataModel");
        for (int i = 0; i < models.getLength(); i++) {
            String url = ((Element)models.item(i)).getAttribute("url");
            if (!url.isEmpty()) {
                addStore(stores, url, "Publisher DataModel", "", 1, url);
            }
        }
        NodeList reports = doc.getElementsByTagName("reportPath");
        for (int i = 0; i < reports.getLength(); i++) {
            String path = reports.item(i).getTextContent().trim();
            addStore(stores, path, "Answers Report", "", 1, path);
        }
        NodeList elements = doc.getElementsByTagName("*");
        for (int i = 0; i < elements.getLength(); i++) {
            Element element = (Element)elements.item(i);
            if (element.hasAttribute("dataSourceRef")) {
                String name = element.getAttribute("dataSourceRef");
                if (name.equals("Oracle BI EE")) {
                    addStore(stores, name, "Data Source", BI_SERVER, 1, "");
                } else {
                    addStore(stores, name, "Data Source", "", 0, "");
                }
            }
        }
    }
}
