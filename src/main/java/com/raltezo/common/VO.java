/*
 * Base for value objects that serialize themselves to JSON through json-lib; a single object and a
 * list of them share one JsonConfig, so both leave out the jsonString property.
 */
package com.raltezo.common;

import java.io.Serializable;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;

/**
 * 值对象基类，可直接输出为json
 */
public abstract class VO implements Serializable {

    private static final long serialVersionUID = -2086410569395342227L;

    /** jsonString本身不参与输出，否则json-lib会循环读取 */
    private static final JsonConfig JSON_CONFIG = new JsonConfig();

    static {
        JSON_CONFIG.setExcludes(new String[] { "jsonString" });
    }

    /**
     * Each element is serialized with the same exclusion, so the elements' own getJsonString
     * getter is never read during list output.
     */
    public static JSONArray voListToJson(List<? extends VO> list) {
        return JSONArray.fromObject(list, JSON_CONFIG);
    }

    public String getJsonString() {
        return JSONObject.fromObject(this, JSON_CONFIG).toString();
    }
}
