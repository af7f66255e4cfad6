/*
 * Maps one row of tb_adrule (a rule file's name, path and use status) to a plain object. The
 * annotations name the table and columns, with filename as the primary key. AdRuleModel passes
 * these objects to the DAO.
 */
package com.dratenex.browser.affairs;

import belderio.db.anno.TbField;
import belderio.db.anno.TbName;

@TbName(value = "tb_adrule")
public class AdRule {

    @TbField(value = "filename", length = 255, primay = true)
    public String filename;
    @TbField(value = "filepath", length = 255, primay = false)
    public String filepath;
    @TbField(value = "usestatus", length = 10, primay = false)
    public Integer usestatus;

    public AdRule() {

    }

    @Override
    public String toString() {
        return "[" + "filename:" + this.getFilename() + ", filepath:"
                + this.getFilepath() + ", usestatus:"
                + this.getUsestatus() + "]";
    }

    public AdRule(String filename,String filepath, Integer usestatus) {

        this.filename = filename;
        this.filepath = filepath;
        this.usestatus = usestatus;
    }


    public String getFilepath() {
        return filepath;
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

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setUsestatus(int usestatus) {
        this.usestatus = usestatus;
    }

}
