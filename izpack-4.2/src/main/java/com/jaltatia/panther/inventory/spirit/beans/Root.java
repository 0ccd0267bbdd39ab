package com.jaltatia.panther.inventory.spirit.beans;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class anonymous complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}JaltatiaInstalledSoftwareFeature" maxOccurs="unbounded"/>
 *         &lt;element ref="{}JaltatiaInstalledProduct" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "jaltatiaInstalledSoftwareFeature", "jaltatiaInstalledProduct" })
@XmlRootElement(name = "Root")
public class Root {

    // The list is created lazily, so a Root built with new Root() has a null list until first use.
    // Every accessor below creates it on demand.
    @XmlElement(name = "JaltatiaInstalledSoftwareFeature", required = true)
    protected List<JaltatiaInstalledSoftwareFeature> jaltatiaInstalledSoftwareFeature;

    // There is at most one installed product, and it is omitted from the output when null.
    @XmlElement(name = "JaltatiaInstalledProduct")
    protected JaltatiaInstalledProduct jaltatiaInstalledProduct;

    /**
     * Gets the value of the jaltatiaInstalledSoftwareFeature property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any
     * modification you make to the returned list will be present inside the JAXB object. This is why
     * there is not a <CODE>set</CODE> method for the jaltatiaInstalledSoftwareFeature property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getJaltatiaInstalledSoftwareFeature().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link JaltatiaInstalledSoftwareFeature }
     * 
     * 
     */
    public List<JaltatiaInstalledSoftwareFeature> getJaltatiaInstalledSoftwareFeature() {
        // Returns the live list, so callers that add to or remove from it change what is
        // marshalled.
        if (jaltatiaInstalledSoftwareFeature == null) {
            jaltatiaInstalledSoftwareFeature = new ArrayList<JaltatiaInstalledSoftwareFeature>();
        }
        return this.jaltatiaInstalledSoftwareFeature;
    }

    // A null argument is ignored. Duplicates are not checked here, and ProductInventoryUtil avoids
    // them by searching first.
    public void addJaltatiaInstalledSoftwareFeature(
            JaltatiaInstalledSoftwareFeature jaltatiaInstalledSoftwareFeature) {
        if (null == jaltatiaInstalledSoftwareFeature) {
            return;
        }
        if (this.jaltatiaInstalledSoftwareFeature == null) {
            this.jaltatiaInstalledSoftwareFeature = new ArrayList<JaltatiaInstalledSoftwareFeature>();
        }
        this.jaltatiaInstalledSoftwareFeature.add(jaltatiaInstalledSoftwareFeature);
    }

    // Removes by equals, and since the bean does not override it, this means the same instance. A
    // null argument is ignored.
    public void removeJaltatiaInstalledSoftwareFeature(
            JaltatiaInstalledSoftwareFeature jaltatiaInstalledSoftwareFeature) {
        if (null == jaltatiaInstalledSoftwareFeature) {
            return;
        }
        if (this.jaltatiaInstalledSoftwareFeature == null) {
            this.jaltatiaInstalledSoftwareFeature = new ArrayList<JaltatiaInstalledSoftwareFeature>();
        }
        this.jaltatiaInstalledSoftwareFeature.remove(jaltatiaInstalledSoftwareFeature);
    }

    /**
     * Gets the value of the jaltatiaInstalledProduct property.
     * 
     * @return possible object is {@link JaltatiaInstalledProduct }
     * 
     */
    public JaltatiaInstalledProduct getJaltatiaInstalledProduct() {
        return jaltatiaInstalledProduct;
    }

    /**
     * Sets the value of the jaltatiaInstalledProduct property.
     * 
     * @param value allowed object is {@link JaltatiaInstalledProduct }
     * 
     */
    public void setJaltatiaInstalledProduct(JaltatiaInstalledProduct value) {
        jaltatiaInstalledProduct = value;
    }

}
