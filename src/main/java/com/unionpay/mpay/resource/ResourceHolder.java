package com.unionpay.mpay.resource;

/**
 * Anchor class: ResourceManager loads res/drawable/data.bin through its class loader.
 */
final class ResourceHolder {
}
