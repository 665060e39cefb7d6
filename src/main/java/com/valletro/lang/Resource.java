package com.valletro.lang;

import java.util.ResourceBundle;

/**
 * Interface for providing internationalization support.
 */
public interface Resource {

    /**
     * Retrieve the resource
     * @return the resource
     */
    public ResourceBundle getResource();

    /**
     * Change the resource bundle
     */
    public void setResource(ResourceBundle oResource);
}
