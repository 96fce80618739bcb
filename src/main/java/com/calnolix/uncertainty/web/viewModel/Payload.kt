/*
 * Holds an identifier, a method name and an optional map body.
 */
package com.calnolix.uncertainty.web.viewModel

internal data class Payload(val identifier: String, val method: String, val body: Map<String, Any?>?)
