/*
 * Stand-in for the DMC consumer library's DMConfigFactory, which can't be had. DMPUtils reads only
 * its DMCONFIG_FILE constant: the consumer's configuration file, relative to the install home.
 */
package com.arbortext.dmc.config;

public class DMConfigFactory {

    public static final String DMCONFIG_FILE = "config/dmc.properties";
}
