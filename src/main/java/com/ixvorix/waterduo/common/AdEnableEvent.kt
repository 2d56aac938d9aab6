/*
 * Declares an empty class; instances carry no data beyond their type.
 */
package com.ixvorix.waterduo.common

class AdEnableEvent {
}
