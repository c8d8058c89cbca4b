/*
 * Binds properties under jfinal.enjoy, but it declares no fields.
 */
package com.nornezo.boot.enjoy;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

@Data
@ConfigurationProperties(prefix = "jfinal.enjoy")
public class EnjoyProperties {

    
}
