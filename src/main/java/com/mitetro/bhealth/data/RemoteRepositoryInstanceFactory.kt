/*
 * Zero-argument function that builds a new RemoteRepository on every call.
 */
package com.mitetro.bhealth.data

object RemoteRepositoryInstanceFactory : () -> RemoteRepository {
    override fun invoke(): RemoteRepository = RemoteRepository()
}
