/*
 * Immutable-by-interface holder for one bundle's name, version, the class names of its cache
 * factory, client factory and mapper, and its related hosts. The constructor stores each argument
 * as given and each getter returns the stored value, with no copying or null checks.
 */
package com.valletro.dataManager;

class DataBundle {

    private CharSequence m_csName;
    private CharSequence m_csVersion;
    private CharSequence m_csCacheFactoryClassName;
    private CharSequence m_csClientFactoryClassName;
    private CharSequence m_csMapperClassName;
    /**
     * Package-visible and not final, so classes in the same package can replace it; getHosts
     * returns this same array reference, so element changes made by a caller are seen here.
     */
    CharSequence[] m_acsRelatedHost;

    DataBundle(
            CharSequence csName,
            CharSequence csVersion,
            CharSequence csCacheFactoryClassName,
            CharSequence csClientFactoryClassName,
            CharSequence csMapperClassName,
            CharSequence[] acsRelatedHost) {
        m_csName = csName;
        m_csVersion = csVersion;
        m_csCacheFactoryClassName = csCacheFactoryClassName;
        m_csClientFactoryClassName = csClientFactoryClassName;
        m_csMapperClassName = csMapperClassName;
        m_acsRelatedHost = acsRelatedHost;
    }

    CharSequence getName() {
        return m_csName;
    }

    CharSequence getVersion() {
        return m_csVersion;
    }

    CharSequence getCacheFactoryClassName() {
        return m_csCacheFactoryClassName;
    }

    CharSequence getClientFactoryClassName() {
        return m_csClientFactoryClassName;
    }

    CharSequence getMapperClassName() {
        return m_csMapperClassName;
    }

    CharSequence[] getHosts() {
        return m_acsRelatedHost;
    }
}
