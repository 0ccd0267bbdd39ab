package com.jaltatia.panther.inventory.spirit;

import com.jaltatia.panther.inventory.spirit.beans.Product;
import com.jaltatia.panther.inventory.spirit.beans.SupportedProducts;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

public class SupportedProductsUtil {

    private File supportedProductsXmlFile;

    private Marshaller marshaller;

    private Unmarshaller unmarshaller;

    private SupportedProducts supportedProducts;

    /**
     * A missing or empty file yields an empty SupportedProducts. A file that holds something but
     * cannot be read or parsed throws, so that the next marshal does not overwrite it.
     */
    public SupportedProductsUtil(String supportedProductsFilePath) throws JAXBException {
        super();

        try {
            JAXBContext context = JAXBContext.newInstance(SupportedProducts.class);
            marshaller = context.createMarshaller();
            unmarshaller = context.createUnmarshaller();
            supportedProductsXmlFile = new File(supportedProductsFilePath);
            supportedProducts = (SupportedProducts) unmarshaller.unmarshal(supportedProductsXmlFile);
        } catch (JAXBException | IllegalArgumentException e) {
            if (supportedProductsXmlFile != null && supportedProductsXmlFile.length() > 0) {
                throw e;
            }
            supportedProducts = new SupportedProducts();
        }
    }

    /**
     * Replaces the whole file with the in-memory list. The parent directory is created first so
     * the stream can be opened; the absolute form gives a plain file name its parent too.
     */
    public void marshal() throws JAXBException, IOException {
        supportedProductsXmlFile.getAbsoluteFile().getParentFile().mkdirs();
        if (!supportedProductsXmlFile.isFile()) {
            supportedProductsXmlFile.createNewFile();
        }

        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
        try (FileOutputStream outputStream = new FileOutputStream(supportedProductsXmlFile)) {
            marshaller.marshal(supportedProducts, outputStream);
        }
    }

    /**
     * Lookup is exact and case-sensitive on mgdElementId. On a miss a new Product holding only the
     * id is appended, and its other required elements are empty until set.
     */
    public Product getProduct(String managedElementId) {
        if (managedElementId == null || managedElementId.length() == 0) {
            throw new IllegalArgumentException("Invalid managedElementId: " + managedElementId);
        }

        // First check if the product is already in the XML file
        List<Product> productList = supportedProducts.getProduct();
        Iterator<Product> productsIterator = productList.iterator();
        while (productsIterator.hasNext()) {
            Product product = productsIterator.next();
            if (managedElementId.equals(product.getMgdElementId())) {
                return product;
            }
        }

        // Create new if not in the XML file
        Product product = new Product();
        product.setMgdElementId(managedElementId);
        supportedProducts.addProduct(product);

        return product;
    }

    /**
     * Only the first matching product is removed. Returning right after removal keeps the iterator
     * from being advanced over the changed list.
     */
    public Product removeProduct(String managedElementId) {
        if (managedElementId == null || managedElementId.length() == 0) {
            throw new IllegalArgumentException("Invalid managedElementId: " + managedElementId);
        }

        // Remove if found
        List<Product> productList = supportedProducts.getProduct();
        Iterator<Product> productsIterator = productList.iterator();
        while (productsIterator.hasNext()) {
            Product product = productsIterator.next();
            if (managedElementId.equals(product.getMgdElementId())) {
                supportedProducts.removeProduct(product);
                return product;
            }
        }

        // Nothing to remove
        return null;
    }

    /**
     * Parse the product version string and return the patch version number. Expected product version
     * string format is <i>X.Y.Z.B</i>, but this method should be robust against <i>X.Y.Z</i>. If
     * <i>B</i> is not present an empty string is returned.
     * @param version Product version string in the form <i>X.Y.Z.B</i> or <i>X.Y.Z</i>.
     * @return The parsed patch version number or an empty string.
     */
    public static String parsePatch(String version) {
        String prodPatch = "";

        if (version == null || version.trim().length() == 0) {
            return prodPatch;
        }

        final int PATCH_ATTRIBUTE_INDEX = 3;

        // Limit 4 keeps everything after the third dot together. For example "1.2.3.4.5" gives
        // patch "4.5" and "1.2.3" gives "". "1.2.3." gives an empty patch as well, because split
        // drops the trailing empty field.
        String[] split = version.split("\\.", 4);

        if (split.length < PATCH_ATTRIBUTE_INDEX + 1) {
            return prodPatch;
        }

        prodPatch = split[PATCH_ATTRIBUTE_INDEX];

        return prodPatch;
    }
}
