package com.obbedor.onlineshop.model;

/**
 * A cart of one store; KeranjangActivity only names the type.
 */
public class KeranjangItem {
}
