/*
 * Carries ActiveRecordPlugin instances keyed by name; Lombok generates the accessors.
 */
package com.nornezo.boot.enjoy;

import com.jfinal.plugin.activerecord.ActiveRecordPlugin;
import lombok.Data;

import java.util.Map;

@Data
public class EnjoyActiveRecords {

    Map<String, ActiveRecordPlugin> arps;

}
