/* Stand-in for the bridge host's XMI reader. */
package MITI.sdk.mix;

import MITI.MIRException;
import MITI.sdk.MIRDataPackage;
import MITI.sdk.MIRModel;
import MITI.sdk.MIROlapSchema;
import MITI.sdk.MIRStoreConnection;
import MITI.sdk.MIRStoreModel;

import java.io.File;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MIRMIXImport
{
    private static final short TYPE_DATA_PACKAGE = 140;
    private static final short TYPE_STORE_CONNECTION = 216;

    /**
     * Reads the store model of the file with only the kinds of objects the filter names: 140
     * data packages, 216 store connections.
     */
    public static MIRModel sparseLoad(File file, short[] filter) throws MIRException
    {
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(file).getDocumentElement();
            MIRStoreModel model = new MIRStoreModel();
            model.setName(root.getAttribute("name"));
            model.setNativeType(root.getAttribute("nativeType"));
            model.setSystemType(root.getAttribute("systemType"));
            model.setStoreType(Short.parseShort(root.getAttribute("storeType")));
            short[] sorted = filter.clone();
            Arrays.sort(sorted);
            if (Arrays.binarySearch(sorted, TYPE_DATA_PACKAGE) >= 0) {
                NodeList packages = root.getElementsByTagName("DataPackage");
                for (int i = 0; i < packages.getLength(); i++) {
                    Element element = (Element)packages.item(i);
                    MIRDataPackage dataPackage = Boolean.parseBoolean(element.getAttribute("olap"))
                        ? new MIROlapSchema() : new MIRDataPackage();
                    dataPackage.setName(element.getAttribute("name"));
                    dataPackage.setNativeType(element.getAttribute("nativeType"));
                    model.addDataPackage(dataPackage);
                }
            }
            if (Arrays.binarySearch(sorted, TYPE_STORE_CONNECTION) >= 0) {
                NodeList stores = root.getElementsByTagName("StoreConnection");
                for (int i = 0; i < stores.getLength(); i++) {
                    Element element = (Element)stores.item(i);
                    MIRStoreConnection store = new MIRStoreConnection();
                    store.setName(element.getAttribute("name"));
                    store.setNativeType(element.getAttribute("nativeType"));
                    store.setSystemType(element.getAttribute("systemType"));
                    store.setStoreType(Short.parseShort(element.getAttribute("storeType")));
                    store.setConnection(element.getAttribute("connection"));
                    model.addStoreConnection(store);
                }
            }
            return model;
        } catch (Exception e) {
            throw new MIRException("Unable to read the model file '" + file + "'", e);
        }
    }
}
