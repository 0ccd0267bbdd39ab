package com.jaltatia.panther.inventory.spirit.beans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for JaltatiaInstalledSoftwareFeature complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="JaltatiaInstalledSoftwareFeature">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="ProductVendorName" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="ProductVersionNumber" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="ProductReferenceId" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="ProductName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="SoftwareFeatureClassName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="CollectionReferenceNumber" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="CurrentValue" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="JaltatiaInstalledSoftwareFeatureType" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="InstalledDate" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="Status" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="CimSoftwareFeatureDescription" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "JaltatiaInstalledSoftwareFeature", propOrder = { "productVendorName",
        "productVersionNumber", "productReferenceId", "productName", "softwareFeatureClassName",
        "collectionReferenceNumber", "currentValue", "jaltatiaInstalledSoftwareFeatureType",
        "installedDate", "status", "cimSoftwareFeatureDescription" })
public class JaltatiaInstalledSoftwareFeature {

    // Field access with propOrder fixes the output element order. The element names are
    // capitalised and must match the file exactly to be read back.
    @XmlElement(name = "ProductVendorName", required = true)
    protected String productVendorName;

    @XmlElement(name = "ProductVersionNumber", required = true)
    protected String productVersionNumber;

    @XmlElement(name = "ProductReferenceId")
    protected String productReferenceId;

    @XmlElement(name = "ProductName")
    protected String productName;

    @XmlElement(name = "SoftwareFeatureClassName")
    protected String softwareFeatureClassName;

    @XmlElement(name = "CollectionReferenceNumber")
    protected String collectionReferenceNumber;

    @XmlElement(name = "CurrentValue")
    protected String currentValue;

    // ProductInventoryUtil uses this value as the lookup key, and matching is exact and
    // case-sensitive.
    @XmlElement(name = "JaltatiaInstalledSoftwareFeatureType", required = true)
    protected String jaltatiaInstalledSoftwareFeatureType;

    // Stored as text. ProductInventoryUtil.formatInstalledDate produces one such form, "MMM dd
    // HH:mm:ss" with the leading zero of the day replaced by a space.
    @XmlElement(name = "InstalledDate", required = true)
    protected String installedDate;

    // Required but never defaulted by the bean. The caller must set it, for example to
    // ProductInventoryUtil.DEFAULT_STATUS.
    @XmlElement(name = "Status", required = true)
    protected String status;

    // Optional element, written only when it is non-null.
    @XmlElement(name = "CimSoftwareFeatureDescription")
    protected String cimSoftwareFeatureDescription;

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
     * Gets the value of the softwareFeatureClassName property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getSoftwareFeatureClassName() {
        return softwareFeatureClassName;
    }

    /**
     * Sets the value of the softwareFeatureClassName property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setSoftwareFeatureClassName(String value) {
        softwareFeatureClassName = value;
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
     * Gets the value of the currentValue property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getCurrentValue() {
        return currentValue;
    }

    /**
     * Sets the value of the currentValue property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setCurrentValue(String value) {
        currentValue = value;
    }

    /**
     * Gets the value of the jaltatiaInstalledSoftwareFeatureType property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getJaltatiaInstalledSoftwareFeatureType() {
        return jaltatiaInstalledSoftwareFeatureType;
    }

    /**
     * Sets the value of the jaltatiaInstalledSoftwareFeatureType property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setJaltatiaInstalledSoftwareFeatureType(String value) {
        jaltatiaInstalledSoftwareFeatureType = value;
    }

    /**
     * Gets the value of the installedDate property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getInstalledDate() {
        return installedDate;
    }

    /**
     * Sets the value of the installedDate property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setInstalledDate(String value) {
        installedDate = value;
    }

    /**
     * Gets the value of the status property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getStatus() {
        return status;
    }

    /**
     * Sets the value of the status property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setStatus(String value) {
        status = value;
    }

    /**
     * Gets the value of the cimSoftwareFeatureDescription property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getCimSoftwareFeatureDescription() {
        return cimSoftwareFeatureDescription;
    }

    /**
     * Sets the value of the cimSoftwareFeatureDescription property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setCimSoftwareFeatureDescription(String value) {
        cimSoftwareFeatureDescription = value;
    }

}
