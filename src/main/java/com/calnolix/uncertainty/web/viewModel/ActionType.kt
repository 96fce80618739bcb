/*
 * These numeric codes are matched against Operation.type to choose toast, alert or web handling.
 */
package com.calnolix.uncertainty.web.viewModel

internal enum class ActionType(val raw: Int) {
    Toast(1), Alert(2), Web(3)
}
