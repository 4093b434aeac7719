// Stand-in for Anko's AnkoLogger (org.jetbrains.anko): a marker interface; the app calls none of its members.
package org.jetbrains.anko

interface AnkoLogger
