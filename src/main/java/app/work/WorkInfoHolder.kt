/*
 * Holds a work id together with its WorkSpec and tags.
 */
package app.work

import androidx.work.impl.model.WorkSpec
import java.util.UUID

class WorkInfoHolder(
    @JvmField val id: UUID,
    @JvmField val workSpec: WorkSpec,
    @JvmField val tags: Set<String>
)
