package com.android.apps.extensions

import java.io.File
import java.util.Stack

/**
 * Keeps the stack of opened folders. For the storage root /storage/emulated/0 the stack starts
 * with /, /storage and /storage/emulated, and opening the root makes 4 entries.
 */
class FileManager private constructor(private val pathStack: Stack<File>) {

    companion object {
        fun getInstance(stack: Stack<File>) = FileManager(stack)
    }

    val pathStackItemCount: Int
        get() = pathStack.size

    // Pushes the ancestors of path, from the root down to its parent
    fun initializePathStackWithAbsolutePath(path: File) {
        generateSequence(path.absoluteFile.parentFile) { it.parentFile }
            .toList()
            .asReversed()
            .forEach { pathStack.push(it) }
    }

    fun pushToPathStack(file: File) {
        pathStack.push(file)
    }

    fun popFromPathStack(): File = pathStack.pop()

    // The text from the last dot on, as written: "a.MP4" gives ".MP4"; null without a dot
    fun getExtension(path: String): String? {
        val index = path.lastIndexOf(".")
        return if (index == -1) null else path.substring(index)
    }
}
