package work.tracking

import model.WorkSpecId

/**
 * What a WorkStore keeps for one running generation of a piece of work.
 */
class WorkRecord(val id: WorkSpecId)
