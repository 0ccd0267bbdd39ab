package com.jaltatia.panther.inventory.spirit.beans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for JaltatiaInstalledProduct complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="JaltatiaInstalledProduct">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="ProductVendorName" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="ProductVersionNumber" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="ProductReferenceId" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="ProductName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="CollectionReferenceNumber" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="SystemReferenceNumber" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="JaltatiaInstalledProductType" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "JaltatiaInstalledProduct", propOrder = { "productVendorName", "productVersionNumber",
        "productReferenceId", "productName", "collectionReferenceNumber", "systemReferenceNumber",
        "jaltatiaInstalledProductType" })
public class JaltatiaInstalledProduct {

    // Field access is used, so JAXB reads the fields directly and bypasses the setters. Element
    // order follows propOrder, not field declaration order.
    @XmlElement(name = "ProductVendorName", required = true)
    protected String productVendorName;
    // required only shapes the schema and is not enforced on marshal, so a null value is simply
    // omitted from the output.
    @XmlElement(name = "ProductVersionNumber", required = true)
    protected String productVersionNumber;
    // Optional element. It stays null and is not written unless a caller sets it.
    @XmlElement(name = "ProductReferenceId")
    protected String productReferenceId;
    @XmlElement(name = "ProductName")
    protected String productName;
    @XmlElement(name = "CollectionReferenceNumber")
    protected String collectionReferenceNumber;
    @XmlElement(name = "SystemReferenceNumber")
    protected String systemReferenceNumber;
    // Set from the installed software type passed to SpiritProductInventoryHelper.update.
    @XmlElement(name = "JaltatiaInstalledProductType", required = true)
    protected String jaltatiaInstalledProductType;

    /**
     * Gets the value of the productVendorName property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getProductVendorName() {
        return productVendorName;
    }

    /**
     * Sets the value of the productVendorName property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setProductVendorName(String value) {
        productVendorName = value;
    }

    /**
     * Gets the value of the productVersionNumber property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getProductVersionNumber() {
        return productVersionNumber;
    }

    /**
     * Sets the value of the productVersionNumber property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setProductVersionNumber(String value) {
        productVersionNumber = value;
    }

    /**
     * Gets the value of the productReferenceId property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getProductReferenceId() {
        return productReferenceId;
    }

    /**
     * Sets the value of the productReferenceId property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setProductReferenceId(String value) {
        productReferenceId = value;
    }

    /**
     * Gets the value of the productName property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getProductName() {
        return productName;
    }

    /**
     * Sets the value of the productName property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setProductName(String value) {
        productName = value;
    }

    /**
     * Gets the value of the collectionReferenceNumber property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getCollectionReferenceNumber() {
        return collectionReferenceNumber;
    }

    /**
     * Sets the value of the collectionReferenceNumber property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setCollectionReferenceNumber(String value) {
        collectionReferenceNumber = value;
    }

    /**
     * Gets the value of the systemReferenceNumber property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getSystemReferenceNumber() {
        return systemReferenceNumber;
    }

    /**
     * Sets the value of the systemReferenceNumber property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setSystemReferenceNumber(String value) {
        systemReferenceNumber = value;
    }

    /**
     * Gets the value of the jaltatiaInstalledProductType property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getJaltatiaInstalledProductType() {
        return jaltatiaInstalledProductType;
    }

    /**
     * Sets the value of the jaltatiaInstalledProductType property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setJaltatiaInstalledProductType(String value) {
        jaltatiaInstalledProductType = value;
    }

}
