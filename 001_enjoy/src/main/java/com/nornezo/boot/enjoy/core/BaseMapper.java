/*
 * Marker interface that bounds the mapper types the factory and executor accept.
 */
package com.nornezo.boot.enjoy.core;

public interface BaseMapper {
}
