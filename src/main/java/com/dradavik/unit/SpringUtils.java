/*
 * Keeps the ApplicationContext that Spring hands to this component in a static field, so code
 * outside the container can reach beans through the static getter.
 */
package com.dradavik.unit;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * 持有Spring上下文，供非Spring管理的类取Bean
 */
@Component
public class SpringUtils implements ApplicationContextAware {
    private static ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        SpringUtils.applicationContext = applicationContext;
    }

    /**
     * Returns null until Spring has called setApplicationContext on the registered component.
     */
    public static ApplicationContext getApplicationContext() {
        return applicationContext;
    }
}
