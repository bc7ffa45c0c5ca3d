/*
 * An empty final class, visible only inside com.peldenix.base, with no members.
 */
package com.peldenix.base;

final class HttpsClient
{
}
