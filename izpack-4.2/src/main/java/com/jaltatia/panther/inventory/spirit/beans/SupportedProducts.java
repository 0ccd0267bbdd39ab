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
 * Java class for SupportedProducts complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="SupportedProducts">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="product" type="{}Product" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SupportedProducts", propOrder = { "product" })
public class SupportedProducts {

    // Each product is written as a <product> element. The list is null until one of the accessors
    // below creates it.
    @XmlElement(required = true)
    protected List<Product> product;

    /**
     * Gets the value of the product property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any
     * modification you make to the returned list will be present inside the JAXB object. This is why
     * there is not a <CODE>set</CODE> method for the product property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getProduct().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link Product }
     * 
     * 
     */
    public List<Product> getProduct() {
        if (product == null) {
            product = new ArrayList<Product>();
        }
        return this.product;
    }

    // Null products are silently skipped. Uniqueness of mgdElementId is left to the callers.
    public void addProduct(Product product) {
        if (this.product == null) {
            this.product = new ArrayList<Product>();
        }
        if (product != null) {
            this.product.add(product);
        }
    }

    // List.remove uses equals, which here means identity, so the exact instance obtained from
    // getProduct() must be passed.
    public void removeProduct(Product product) {
        if (this.product == null) {
            this.product = new ArrayList<Product>();
        }
        if (product != null) {
            this.product.remove(product);
        }
    }
}
