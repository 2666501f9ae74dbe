/*
 * Pairs a nullable work tag with its WorkManager progress record.
 */
package app.handlers

import androidx.work.impl.model.WorkProgress

class TaskProgress(@JvmField val workTag: String?, @JvmField val progress: WorkProgress)
