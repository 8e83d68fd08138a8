/*
 * Base for FreeMarker page controllers: view names resolve relative to the package of the concrete
 * subclass, and every subclass must supply an index handler.
 */
package com.raltezo.common.mvc;

import javax.servlet.http.HttpServletRequest;

import org.springframework.ui.ModelMap;

/**
 * FreeMarker页面controller基类，模板放在子类所在包下
 */
public abstract class FreeMarkerController {

    /**
     * @param name 相对子类所在包的模板名，不含.ftl
     */
    protected String getViewName(String name) {
        // getClass() is the runtime subclass, so a subclass in package com.a.b asking for "list"
        // gets "com/a/b/list".
        return getClass().getPackage().getName().replace('.', '/') + "/" + name;
    }

    public abstract String index(HttpServletRequest request, ModelMap map);
}
