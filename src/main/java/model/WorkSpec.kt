package model

/**
 * The piece of a work description that work.tracking keys its records by: the work's id and
 * the generation of its spec (bumped each time the work is updated).
 */
data class WorkSpec(val id: String, val generation: Int = 0)

/**
 * Names one generation of one piece of work.
 */
data class WorkSpecId(val workSpecId: String, val generation: Int)

fun WorkSpec.asWorkSpecId(): WorkSpecId = WorkSpecId(id, generation)
