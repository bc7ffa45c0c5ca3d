/*
 * A package-private helper whose constructor takes a TxMember and stores nothing. It has no other
 * members.
 */
package com.peldenix.member;

final class MemberHelper
{
	MemberHelper(TxMember member)
	{
	}
}
