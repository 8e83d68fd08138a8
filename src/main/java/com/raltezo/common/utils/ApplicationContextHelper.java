/*
 * Stores the Spring context in a static field when the container creates this component, so static
 * code can look up beans by name.
 */
package com.raltezo.common.utils;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * 供静态方法获取运行中的Spring容器里的Bean
 */
@Component
public class ApplicationContextHelper implements ApplicationContextAware {

    private static ApplicationContext context;

    /**
     * This works only after Spring has called setApplicationContext; until then context is null.
     */
    public static Object getBean(String name) {
        return context.getBean(name);
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        ApplicationContextHelper.context = applicationContext;
    }
}
