/*
 * Holds one building record as six nullable Strings, each with a getter and setter, and does no
 * validation or derivation. It is created either empty and then filled by JSON parsing, or all at
 * once through the six-argument constructor.
 */
package com.renvelor.brc.ui.boundhouse.bean;

public class BuildingBean {

    private String typeName;
    /**
     * After parsing, BuildingFragment overwrites this with a display label built from the parent
     * name, this value and sometimes typeName.
     */
    private String buildName;
    private String buildId;
    private String parentName;
    private String parentResourceId;
    private String parentTypeName;

    /**
     * Leaves every field null; JSON.parseObject in BuildingFragment creates the bean this way.
     */
    public BuildingBean() {

    }

    public BuildingBean(String typeName, String buildName, String buildId, String parentName, String parentResourceId
            , String parentTypeName) {
        this.typeName = typeName;
        this.buildName = buildName;
        this.buildId = buildId;
        this.parentName = parentName;
        this.parentResourceId = parentResourceId;
        this.parentTypeName = parentTypeName;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getBuildName() {
        return buildName;
    }

    public void setBuildName(String buildName) {
        this.buildName = buildName;
    }

    public String getBuildId() {
        return buildId;
    }

    public void setBuildId(String buildId) {
        this.buildId = buildId;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public String getParentResourceId() {
        return parentResourceId;
    }

    public void setParentResourceId(String parentResourceId) {
        this.parentResourceId = parentResourceId;
    }

    public String getParentTypeName() {
        return parentTypeName;
    }

    public void setParentTypeName(String parentTypeName) {
        this.parentTypeName = parentTypeName;
    }
}
