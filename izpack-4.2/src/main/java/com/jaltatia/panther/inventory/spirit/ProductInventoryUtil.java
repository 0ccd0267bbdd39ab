package com.jaltatia.panther.inventory.spirit;

import com.jaltatia.panther.inventory.spirit.beans.JaltatiaInstalledProduct;
import com.jaltatia.panther.inventory.spirit.beans.JaltatiaInstalledSoftwareFeature;
import com.jaltatia.panther.inventory.spirit.beans.Root;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

/**
 * Provides API to manage the following tags in the product inventory XML file:<br>
 * 
 * <pre>
 *   +JaltatiaInstalledSoftwareFeature
 *   -JaltatiaInstalledProduct
 * </pre>
 */
public class ProductInventoryUtil {

    /**
     * Written as the vendor name of the installed product on every update through
     * SpiritProductInventoryHelper.
     */
    public static final String DEFAULT_VENDOR_NAME = "Jaltatia";

    /**
     * Not assigned anywhere in this class, but it fills the required Status element of a feature
     * when callers use it.
     */
    public static final String DEFAULT_STATUS = "Active";

    private File productsInventoryXmlFile;

    private Marshaller marshaller;

    private Unmarshaller unmarshaller;

    private Root root;

    /**
     * A missing or empty file starts an empty Root. A file that holds something but cannot be
     * read or parsed throws, so that the next marshal does not overwrite it. If JAXBContext
     * creation itself fails, marshaller and the file stay null and marshal() cannot run.
     */
    public ProductInventoryUtil(String productsInventoryXmlFilePath) throws JAXBException {
        super();

        try {
            JAXBContext context = JAXBContext.newInstance(Root.class);
            marshaller = context.createMarshaller();
            unmarshaller = context.createUnmarshaller();
            productsInventoryXmlFile = new File(productsInventoryXmlFilePath);
            root = (Root) unmarshaller.unmarshal(productsInventoryXmlFile);
        } catch (JAXBException | IllegalArgumentException e) {
            if (productsInventoryXmlFile != null && productsInventoryXmlFile.length() > 0) {
                throw e;
            }
            root = new Root();
        }
    }

    /**
     * Never returns null. An absent product is created and attached to root, so it is written out
     * on the next marshal even if no field is set.
     */
    public JaltatiaInstalledProduct getJaltatiaInstalledProduct() {
        JaltatiaInstalledProduct jaltatiaInstalledProduct = root.getJaltatiaInstalledProduct();
        if (jaltatiaInstalledProduct == null) {
            jaltatiaInstalledProduct = new JaltatiaInstalledProduct();
            root.setJaltatiaInstalledProduct(jaltatiaInstalledProduct);
        }

        return jaltatiaInstalledProduct;
    }

    /**
     * Returns the first feature whose type matches, comparing case-sensitively. On a miss it
     * appends a new feature with only the type set. Later marshalling writes it with its other
     * required elements empty unless the caller fills them.
     */
    public JaltatiaInstalledSoftwareFeature getJaltatiaInstalledSoftwareFeature(
            String jaltatiaInstalledSoftwareFeatureType) {
        // JaltatiaInstalledSoftwareFeatureType attribute is required
        if (jaltatiaInstalledSoftwareFeatureType == null) {
            throw new NullPointerException("jaltatiaInstalledSoftwareFeatureType is null.");
        }

        // First check if the feature is already in the XML file
        for (JaltatiaInstalledSoftwareFeature jaltatiaInstalledSoftwareFeature : root
                .getJaltatiaInstalledSoftwareFeature()) {
            if (jaltatiaInstalledSoftwareFeatureType.equals(jaltatiaInstalledSoftwareFeature
                    .getJaltatiaInstalledSoftwareFeatureType())) {
                return jaltatiaInstalledSoftwareFeature;
            }
        }

        // Create new if not in the XML file
        JaltatiaInstalledSoftwareFeature jaltatiaInstalledSoftwareFeature = new JaltatiaInstalledSoftwareFeature();
        jaltatiaInstalledSoftwareFeature
                .setJaltatiaInstalledSoftwareFeatureType(jaltatiaInstalledSoftwareFeatureType);
        root.addJaltatiaInstalledSoftwareFeature(jaltatiaInstalledSoftwareFeature);

        return jaltatiaInstalledSoftwareFeature;
    }

    /**
     * Removes only the first match. If the file held duplicates of one type, the others stay.
     * Returns null when nothing matched.
     */
    public JaltatiaInstalledSoftwareFeature removeJaltatiaInstalledSoftwareFeature(
            String jaltatiaInstalledSoftwareFeatureType) {
        // JaltatiaInstalledSoftwareFeatureType attribute is required
        if (jaltatiaInstalledSoftwareFeatureType == null) {
            throw new NullPointerException("jaltatiaInstalledSoftwareFeatureType is null.");
        }

        for (JaltatiaInstalledSoftwareFeature jaltatiaInstalledSoftwareFeature : root
                .getJaltatiaInstalledSoftwareFeature()) {
            if (jaltatiaInstalledSoftwareFeatureType.equals(jaltatiaInstalledSoftwareFeature
                    .getJaltatiaInstalledSoftwareFeatureType())) {
                // The loop returns right after removing, so the foreach iterator is never advanced
                // over the modified list and no ConcurrentModificationException occurs.
                root.removeJaltatiaInstalledSoftwareFeature(jaltatiaInstalledSoftwareFeature);
                return jaltatiaInstalledSoftwareFeature;
            }
        }

        return null;
    }

    /**
     * Writes the whole in-memory tree over the file. Changes made by others since construction are
     * lost.
     */
    public void marshal() throws IOException, JAXBException {
        // Creates the parent directories first, because FileOutputStream fails when the directory
        // is missing. The absolute form gives a plain file name its parent too.
        productsInventoryXmlFile.getAbsoluteFile().getParentFile().mkdirs();
        if (!productsInventoryXmlFile.isFile()) {
            productsInventoryXmlFile.createNewFile();
        }

        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
        try (FileOutputStream outputStream = new FileOutputStream(productsInventoryXmlFile)) {
            marshaller.marshal(root, outputStream);
        }
    }

    /**
     * Produces a value like "Mar 05 21:07:03" and then turns it into "Mar  5 21:07:03". Uses the
     * default locale and time zone, and a 24-hour clock.
     */
    public static String formatInstalledDate(long installedDate) {
        SimpleDateFormat formatter = new SimpleDateFormat("MMM dd HH:mm:ss");
        char[] chars = formatter.format(new Date(installedDate)).toCharArray();

        // Replace '0' with space
        if (chars[4] == '0') {
            chars[4] = ' ';
        }

        return new String(chars);
    }
}
