/*
 * Maps one row of tb_adcustomrule to a plain object. The annotations name the table and its three
 * columns, with customrule marked as the primary key. The public fields and accessors are what the
 * DAO layer reads and fills. Instances are built either fully through the three-argument
 * constructor or empty, as AdCustomRuleModel.getAllRCustomule builds them for a query.
 */
package com.dratenex.browser.affairs;

import belderio.db.anno.TbField;
import belderio.db.anno.TbName;

@TbName(value = "tb_adcustomrule")
public class AdCustomRule {

    @TbField(value = "filename", length = 255, primay = false)
    public String filename;
    @TbField(value = "customrule", length = 255, primay = true)
    public String customrule;
    @TbField(value = "usestatus", length = 10, primay = false)
    public Integer usestatus;

    public AdCustomRule() {

    }

    @Override
    public String toString() {
        return "[" + "filename:" + this.getFilename() + ", customrule:"
                + this.getCustomrule() + ", usestatus:"
                + this.getUsestatus() + "]";
    }

    public AdCustomRule(String filename,String customrule, Integer usestatus) {

        this.filename = filename;
        this.customrule = customrule;
        this.usestatus = usestatus;
    }


    public String getCustomrule() {
        return customrule;
    }

    public String getFilename() {
        return filename;
    }

    /**
     * Unboxes the Integer field, so usestatus must be set before this or toString is called.
     */
    public int getUsestatus() {
        return usestatus;
    }

    public void setCustomrule(String mCustomrule) {
        this.customrule = mCustomrule;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setUsestatus(int usestatus) {
        this.usestatus = usestatus;
    }

}
