/*
 * Byte codes placed in @QueryType, compared in returnQueryType to pick the built-in save, update
 * or delete operation.
 */
package com.nornezo.boot.enjoy.core;

class MethodType {
    private MethodType(){}
    static final byte QUERY =-1;
    static final byte Save = 0;
    static final byte Update = 1;
    static final byte Delete = 2;
    static final byte TableSave = 3;
    static final byte TableUpdate = 4;
    static final byte TableDelete = 5;
    static final byte QUERY2 =16;
}
