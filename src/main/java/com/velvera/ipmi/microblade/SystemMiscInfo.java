package com.velvera.ipmi.microblade;

/** Chassis-wide information beside the modules; the views read none of it yet. */
public class SystemMiscInfo {
}
