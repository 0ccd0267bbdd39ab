package com.jaltatia.panther.inventory.spirit.beans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for Product complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="Product">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="mgdElementId" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="prodType" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="prodVersion" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="prodPatch" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="ipAddr" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="logProductType" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="hostName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="inventoryCollectionIntervalInHours" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="overrideMeId" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Product", propOrder = { "mgdElementId", "prodType", "prodVersion", "prodPatch",
        "ipAddr", "logProductType", "hostName", "inventoryCollectionIntervalInHours",
        "overrideMeId" })
public class Product {

    // Element names default to the field names, so mgdElementId is written as <mgdElementId>.
    // SupportedProductsUtil uses it as the lookup key.
    @XmlElement(required = true)
    protected String mgdElementId;

    @XmlElement(required = true)
    protected String prodType;

    @XmlElement(required = true)
    protected String prodVersion;

    // SupportedProductsUtil.parsePatch can produce this value, and it may be an empty string when
    // the version has no fourth part.
    @XmlElement(required = true)
    protected String prodPatch;

    @XmlElement(required = true)
    protected String ipAddr;

    // No annotation is needed. With FIELD access every non-static, non-transient field is bound
    // under its own name.
    protected String logProductType;

    protected String hostName;

    // The interval is held as a string, and nothing in this class checks that it is numeric.
    @XmlElement
    protected String inventoryCollectionIntervalInHours;

    @XmlElement
    protected String overrideMeId;

    /**
     * Gets the value of the mgdElementId property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getMgdElementId() {
        return mgdElementId;
    }

    /**
     * Sets the value of the mgdElementId property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setMgdElementId(String value) {
        mgdElementId = value;
    }

    /**
     * Gets the value of the prodType property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getProdType() {
        return prodType;
    }

    /**
     * Sets the value of the prodType property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setProdType(String value) {
        prodType = value;
    }

    /**
     * Gets the value of the prodVersion property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getProdVersion() {
        return prodVersion;
    }

    /**
     * Sets the value of the prodVersion property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setProdVersion(String value) {
        prodVersion = value;
    }

    /**
     * Gets the value of the prodPatch property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getProdPatch() {
        return prodPatch;
    }

    /**
     * Sets the value of the prodPatch property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setProdPatch(String value) {
        prodPatch = value;
    }

    /**
     * Gets the value of the ipAddr property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getIpAddr() {
        return ipAddr;
    }

    /**
     * Sets the value of the ipAddr property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setIpAddr(String value) {
        ipAddr = value;
    }

    /**
     * Gets the value of the logProductType property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getLogProductType() {
        return logProductType;
    }

    /**
     * Sets the value of the logProductType property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setLogProductType(String logProductType) {
        this.logProductType = logProductType;
    }

    /**
     * Gets the value of the hostName property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getHostName() {
        return hostName;
    }

    /**
     * Sets the value of the hostName property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getInventoryCollectionIntervalInHours() {
        return inventoryCollectionIntervalInHours;
    }

    public void setInventoryCollectionIntervalInHours(String inventoryCollectionIntervalInHours) {
        this.inventoryCollectionIntervalInHours = inventoryCollectionIntervalInHours;
    }

    public void setOverrideMeId(String overrideMeId) {
        this.overrideMeId = overrideMeId;
    }

    // The getter name ends in "ID" while the setter uses "Id". With FIELD access this does not
    // affect XML binding, but bean-property tools see two different properties.
    public String getOverrideMeID() {
        return overrideMeId;
    }
}
