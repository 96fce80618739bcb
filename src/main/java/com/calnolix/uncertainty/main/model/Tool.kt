/*
 * A tool entry from the list API. Equality and hashing use only link and title, so entries that
 * differ only in other fields count as equal, for example in sets.
 */
package com.calnolix.uncertainty.main.model

data class Tool(
        val title: String,
        val desc: String,
        val cover: String,
        val free: Boolean,
        val link: String,
        val action: String
) {
    override fun equals(other: Any?): Boolean {
        if (other == null) {
            // For null this falls back to Any.equals, which returns false.
            return super.equals(other)
        }

        if (this::class != other::class) {
            return false
        }

        return this.link == (other as Tool).link && this.title == other.title;
    }

    override fun hashCode(): Int {
        return (this.link + this.title).hashCode()
    }
}
