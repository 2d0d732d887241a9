/* Stand-in for the bridge host's manager of the XMI files of a multi-model import. */
package MITI.sdk.mix;

import MITI.MIRException;
import MITI.sdk.MIRContent;
import MITI.sdk.MIRDataPackage;
import MITI.sdk.MIROlapSchema;
import MITI.sdk.MIRStoreConnection;
import MITI.sdk.MIRStoreContent;
import MITI.sdk.MIRStoreModel;
import MITI.util.file.FileUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Keeps the XMI file of each content in the output folder.
 */
public class MIRMixManager
{
    private final File outputDir;
    private final Map<MIRContent, File> files = new HashMap<MIRContent, File>();

    public MIRMixManager(File outputDir)
    {
        this.outputDir = outputDir;
        outputDir.mkdirs();
    }

    public synchronized void copyModel(MIRContent content, File xmi) throws MIRException
    {
        FileUtil.copy(xmi, newFile(content));
    }

    public synchronized File getFile(MIRContent content)
    {
        return this.files.get(content);
    }

    public synchronized void savePartialModel(MIRStoreContent content) throws MIRException
    {
        saveModel((MIRStoreModel)content.getModel(), newFile(content));
    }

    private File newFile(MIRContent content)
    {
        String name = content.getName().replaceAll("[^A-Za-z0-9._-]", "_");
        File file = new File(this.outputDir, (this.files.size() + 1) + "_" + name + ".xmi");
        this.files.put(content, file);
        return file;
    }

    /**
     * Writes the model as a StoreModel element holding its DataPackage and StoreConnection
     * elements.
     */
    public static void saveModel(MIRStoreModel model, File file) throws MIRException
    {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElement("StoreModel");
            root.setAttribute("name", model.getName());
            root.setAttribute("nativeType", model.getNativeType());
            root.setAttribute("systemType", model.getSystemType());
            root.setAttribute("storeType", Short.toString(model.getStoreType()));
            doc.appendChild(root);
            Iterator<MIRDataPackage> packages = model.getDataPackageIterator();
            while (packages.hasNext()) {
                MIRDataPackage dataPackage = packages.next();
                Element element = doc.createElement("DataPackage");
                element.setAttribute("olap", Boolean.toString(dataPackage instanceof MIROlapSchema));
                element.setAttribute("name", dataPackage.getName());
                element.setAttribute("nativeType", dataPackage.getNativeType());
                root.appendChild(element);
            }
            for (MIRStoreConnection store : model.getStoreConnections()) {
                Element element = doc.createElement("StoreConnection");
                element.setAttribute("name", store.getName());
                element.setAttribute("nativeType", store.getNativeType());
                element.setAttribute("systemType", store.getSystemType());
                element.setAttribute("storeType", Short.toString(store.getStoreType()));
                element.setAttribute("connection", store.getConnection());
                root.appendChild(element);
            }
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(new DOMSource(doc), new StreamResult(file));
        } catch (Exception e) {
            throw new MIRException("Unable to write the model file '" + file + "'", e);
        }
    }
}
