/*
 * Splits characters from a SimpleCharStream into Token objects, and every field and method is
 * static, so one lexer state is shared by all callers. getNextToken skips codes 9, 10, 13 and 32.
 * It then calls jjMoveStringLiteralDfa0_0, which matches fixed images of one to three characters
 * by switch and hands other input to jjMoveNfa_0. That method runs a set of states in parallel,
 * keeping the longest match and the lower kind number on a tie. The chosen kind and end index,
 * held in jjmatchedKind and jjmatchedPos, decide how far getNextToken backs the stream up and
 * whether jjFillToken builds a token or the match is dropped. A stream must be installed through a
 * constructor or ReInit before the first getNextToken call, and the one-argument constructor
 * refuses to run once a stream is installed.
 */
package hmi.network.sql_lite;

import java.io.PrintStream;

/** Token Manager. */
@SuppressWarnings("unused")
public class SQLParserTokenManager implements SQLParserConstants
{
  /** Debug output.  */
  public static  PrintStream debugStream = System.out;
  /** Set debug output.  */
  public static void setDebugStream(PrintStream ds) { debugStream = ds; }
/**
 * Picks the state jjMoveNfa_0 resumes from when a fixed-image match cannot be extended. active0
 * and active1 are bit sets of kinds still possible: kind k is bit k of active0 for k below 64, and
 * bit k minus 64 of active1 otherwise. Only position 0 is handled. Any other position gives -1,
 * which is no case in jjMoveNfa_0, so that call adds no states and returns after one round.
 */
private static final int jjStopStringLiteralDfa_0(int pos, long active0, long active1)
{
   switch (pos)
   {
      case 0:
         // Bits of 0x600 are kinds 9 and 10, and bit 54 of active1 is kind 118, all open after a
         // single code 45. State 0 then carries on with what may follow that 45.
         if ((active0 & 0x600L) != 0L || (active1 & 0x40000000000000L) != 0L)
            return 0;
         // Bit 62 is kind 62, open after a code 34. State 497 continues the run that the 34
         // opened, as states 11 and 12 do.
         if ((active0 & 0x4000000000000000L) != 0L)
            return 497;
         return -1;
      default :
         return -1;
   }
}
/**
 * Falls back from the fixed-image matcher to the state machine. The resume state comes from
 * jjStopStringLiteralDfa_0, and scanning restarts at pos + 1 because curChar already holds the
 * character at that index, read by the caller but not yet matched.
 */
private static final int jjStartNfa_0(int pos, long active0, long active1)
{
   return jjMoveNfa_0(jjStopStringLiteralDfa_0(pos, active0, active1), pos + 1);
}
/**
 * Records a finished fixed-image match of the given kind ending at index pos, and returns pos + 1
 * as the count of characters consumed. getNextToken compares that count with jjmatchedPos + 1, so
 * a match ending on the last character read pushes nothing back.
 */
private static int jjStopAtPos(int pos, int kind)
{
   jjmatchedKind = kind;
   jjmatchedPos = pos;
   return pos + 1;
}
/**
 * Dispatches on the first character of a token. Codes with a fixed image either finish at once
 * through jjStopAtPos, or record a one-character kind and pass the kinds that could still grow to
 * jjMoveStringLiteralDfa1_0. Any other code starts state 3 of jjMoveNfa_0 at position 0, with
 * curChar still unconsumed.
 */
private static int jjMoveStringLiteralDfa0_0()
{
   switch(curChar)
   {
      case 34:
         // Kind 62 is recorded as a one-character match, then state 497 tries to read a longer run
         // closed by another 34. If no closing 34 comes, kind 62 at position 0 remains the result
         // and the rest is pushed back.
         return jjStartNfaWithStates_0(0, 62, 497);
      case 35:
         // Code 35 has no kind of its own; only kinds 11 and 12 (bits 11 and 12 of 0x1800) stay
         // open. A 35 not followed by 62 therefore leaves jjmatchedKind at 0x7fffffff, and
         // getNextToken throws TokenMgrError.
         return jjMoveStringLiteralDfa1_0(0x1800L, 0x0L);
      case 37:
         // A single-code kind needs no lookahead: jjStopAtPos returns 1, matching the one
         // character read, so getNextToken backs up nothing.
         return jjStopAtPos(0, 56);
      case 40:
         return jjStopAtPos(0, 7);
      case 41:
         return jjStopAtPos(0, 8);
      case 42:
         return jjStopAtPos(0, 55);
      case 43:
         return jjStopAtPos(0, 117);
      case 44:
         return jjStopAtPos(0, 109);
      case 45:
         // Code 45 is recorded as kind 118 first, so it stands alone unless a longer match
         // follows. For example, codes 45 then 49 find no two-code image, drop to state 0, and end
         // as one kind-14 match at position 1.
         jjmatchedKind = 118;
         return jjMoveStringLiteralDfa1_0(0x600L, 0x0L);
      case 46:
         return jjStopAtPos(0, 60);
      case 47:
         return jjStopAtPos(0, 57);
      case 58:
         // A lone 58 has no kind. Only a second 58 (bit 55 of active1, kind 119) completes a
         // match; otherwise getNextToken reports an error.
         return jjMoveStringLiteralDfa1_0(0x0L, 0x80000000000000L);
      case 59:
         return jjStopAtPos(0, 6);
      case 60:
         // Kind 110 is the fallback. A following 61, 62 or 64 upgrades it to kind 112, 114 or 116,
         // the bits 48, 50 and 52 set in active1.
         jjmatchedKind = 110;
         return jjMoveStringLiteralDfa1_0(0x0L, 0x15000000000000L);
      case 61:
         return jjStopAtPos(0, 13);
      case 62:
         // Kind 111 stands unless a following 61 matches bit 49 of active1, which gives kind 113.
         jjmatchedKind = 111;
         return jjMoveStringLiteralDfa1_0(0x0L, 0x2000000000000L);
      case 63:
         return jjStopAtPos(0, 48);
      case 64:
         // A lone 64 has no kind. It only matches when a 62 follows, as kind 115 (bit 51 of
         // active1).
         return jjMoveStringLiteralDfa1_0(0x0L, 0x8000000000000L);
      default :
         // Every first code not listed above starts the state machine in state 3 at position 0.
         return jjMoveNfa_0(3, 0);
   }
}
/**
 * Reads the second character and tries to finish one of the two-code images still marked in
 * active0 or active1. If the code has no case, or its kind's bit is not marked, control drops to
 * jjStartNfa_0 at position 0, so the state machine can still extend the first character.
 */
private static int jjMoveStringLiteralDfa1_0(long active0, long active1)
{
   // At end of input, any kind recorded for the first character stands. Returning 1 says one
   // character was consumed, so nothing is pushed back.
   try { curChar = input_stream.readChar(); }
   catch(java.io.IOException e) {
      jjStopStringLiteralDfa_0(0, active0, active1);
      return 1;
   }
   switch(curChar)
   {
      case 58:
         // Bit 55 of active1 is only set after a first 58, so this completes just a doubled 58, as
         // kind 119.
         if ((active1 & 0x80000000000000L) != 0L)
            return jjStopAtPos(1, 119);
         break;
      case 61:
         // Bit 48 is only set after a first 60, and bit 49 only after a first 62. A 61 after them
         // therefore gives kind 112 or kind 113 respectively.
         if ((active1 & 0x1000000000000L) != 0L)
            return jjStopAtPos(1, 112);
         if ((active1 & 0x2000000000000L) != 0L)
            return jjStopAtPos(1, 113);
         break;
      case 62:
         // Kinds 9 and 11 are recorded but not returned yet, since a third 62 may extend them to
         // kinds 10 or 12. jjMoveStringLiteralDfa2_0 makes that choice.
         if ((active0 & 0x200L) != 0L)
         {
            jjmatchedKind = 9;
            jjmatchedPos = 1;
         }
         else if ((active0 & 0x800L) != 0L)
         {
            jjmatchedKind = 11;
            jjmatchedPos = 1;
         }
         else if ((active1 & 0x4000000000000L) != 0L)
            return jjStopAtPos(1, 114);
         else if ((active1 & 0x8000000000000L) != 0L)
            return jjStopAtPos(1, 115);
         // Passes the three-code kinds 10 and 12 (mask 0x1400) as candidates. Intersecting them
         // with active0 keeps only the kind whose first code was seen: after 45, active0 is 0x600,
         // which leaves 0x400, kind 10.
         return jjMoveStringLiteralDfa2_0(active0, 0x1400L, active1, 0L);
      case 64:
         if ((active1 & 0x10000000000000L) != 0L)
            return jjStopAtPos(1, 116);
         break;
      default :
         break;
   }
   // No two-code image matched, so the state machine resumes from position 0 with curChar holding
   // the second character.
   return jjStartNfa_0(0, active0, active1);
}
/**
 * Handles the third character of kinds 10 and 12, the two three-code images. old0 and old1 are the
 * sets carried from the second step; active0 and active1 are narrowed against them before any
 * read.
 */
private static int jjMoveStringLiteralDfa2_0(long old0, long active0, long old1, long active1)
{
   // If no candidate survives the intersection, the state machine resumes from position 0 without
   // reading further. For example, a 58 followed by 62 reaches here with nothing left and ends
   // with no kind recorded.
   if (((active0 &= old0) | (active1 &= old1)) == 0L)
      return jjStartNfa_0(0, old0, old1);
   try { curChar = input_stream.readChar(); }
   catch(java.io.IOException e) {
      // At end of input, the two-code kind 9 or 11 already recorded at position 1 stands, and
      // returning 2 means nothing is pushed back.
      jjStopStringLiteralDfa_0(1, active0, 0L);
      return 2;
   }
   switch(curChar)
   {
      case 62:
         // Bit 10 survives only after a first 45, and bit 12 only after a first 35. So kind 10 is
         // the codes 45, 62, 62 and kind 12 is 35, 62, 62.
         if ((active0 & 0x400L) != 0L)
            return jjStopAtPos(2, 10);
         else if ((active0 & 0x1000L) != 0L)
            return jjStopAtPos(2, 12);
         break;
      default :
         break;
   }
   // Without a third 62, kind 9 or 11 at position 1 stays the match. jjStopStringLiteralDfa_0
   // returns -1 for position 1, so jjMoveNfa_0 adds no state and returns 3. getNextToken then
   // pushes back 3 - 1 - 1 = 1 character.
   return jjStartNfa_0(1, active0, 0L);
}
/**
 * Records kind as matched at pos, reads one more character and continues the state machine from
 * state at pos + 1. At end of input it returns pos + 1, so the match of length pos + 1 stands.
 */
private static int jjStartNfaWithStates_0(int pos, int kind, int state)
{
   jjmatchedKind = kind;
   jjmatchedPos = pos;
   try { curChar = input_stream.readChar(); }
   catch(java.io.IOException e) { return pos + 1; }
   return jjMoveNfa_0(state, pos + 1);
}
/**
 * jjCanMove_0 reads this for characters whose high byte is not 0, at word hiByte >> 6 and bit
 * hiByte & 63. The only clear bit stands for high byte 0, which takes the other branch, so every
 * nonzero high byte passes.
 */
static final long[] jjbitVec0 = {
   0xfffffffffffffffeL, 0xffffffffffffffffL, 0xffffffffffffffffL, 0xffffffffffffffffL
};
/**
 * jjCanMove_0 reads this for characters whose high byte is 0, indexed by the low byte. Words 0 and
 * 1 (low bytes 0 to 127) are empty and words 2 and 3 (low bytes 128 to 255) are full.
 */
static final long[] jjbitVec2 = {
   0x0L, 0x0L, 0xffffffffffffffffL, 0xffffffffffffffffL
};
/**
 * Runs the state machine from startState with curChar already read at index curPos, one character
 * per round, and returns the number of characters consumed. Each round tests every live state
 * against curChar and collects the next states in the other half of jjstateSet. When any state
 * accepts, the lowest accepting kind is stored with this position, so a later, longer match
 * overwrites a shorter one. Scanning stops when a round yields no state or input ends.
 */
private static int jjMoveNfa_0(int startState, int curPos)
{
   // Live states are read from jjstateSet[i - 1] down to jjstateSet[startsAt]. At the start, the
   // single live state is startState at index 0.
   int startsAt = 0;
   // New states are written from index 497 upward while the live ones sit below 497. The two
   // halves trade roles after every round.
   jjnewStateCnt = 497;
   int i = 1;
   jjstateSet[0] = startState;
   // 0x7fffffff means no kind accepted yet in this round. Every accept is written as kind > k then
   // kind = k, so the smallest accepting kind wins. For example, kind 18 beats kind 102 when both
   // accept the same four characters.
   int kind = 0x7fffffff;
   for (;;)
   {
      // jjround stamps the states added in this round so jjCheckNAdd can skip duplicates. Just
      // before the counter would reach the int maximum, ReInitRounds resets the counter and every
      // stamp.
      if (++jjround == 0x7fffffff)
         ReInitRounds();
      // Codes 0 to 63 are tested as bit curChar of each 64-bit mask.
      if (curChar < 64)
      {
         long l = 1L << curChar;
         do
         {
            switch(jjstateSet[--i])
            {
               case 0:
                  // State 0 follows a leading 45. A code with a bit from 49 to 57 in the mask
                  // starts a kind-14 run, so 45 then 49 gives kind 14 at position 1. A second 45
                  // opens states 1 and 2 instead.
                  if ((0x3fe000000000000L & l) != 0L)
                  {
                     if (kind > 14)
                        kind = 14;
                     jjCheckNAddTwoStates(6, 7);
                  }
                  else if (curChar == 45)
                     jjCheckNAddTwoStates(1, 2);
                  break;
               case 1:
                  // State 1 continues on every code below 64 except 10 and 13, the two bits
                  // cleared in 0xdbff, and on every code from 64 up.
                  if ((0xffffffffffffdbffL & l) != 0L)
                     jjCheckNAddTwoStates(1, 2);
                  break;
               case 2:
                  // State 2 ends that run on code 10 or 13 with kind 5. Kind 5's bit is clear in
                  // jjtoToken, so getNextToken drops everything from the two 45 codes through the
                  // 10 or 13 and starts over.
                  if ((0x2400L & l) != 0L && kind > 5)
                     kind = 5;
                  break;
               case 3:
                  // State 3 is the start state for a first code with no fixed image. Several of
                  // its tests can fire for one code, and each one opens a separate path that runs
                  // in parallel.
                  if ((0x3fe000000000000L & l) != 0L)
                  {
                     if (kind > 14)
                        kind = 14;
                     jjCheckNAddTwoStates(6, 7);
                  }
                  else if (curChar == 39)
                     jjCheckNAddTwoStates(14, 15);
                  else if (curChar == 34)
                     jjCheckNAddTwoStates(11, 12);
                  else if (curChar == 48)
                  {
                     if (kind > 14)
                        kind = 14;
                     jjCheckNAddTwoStates(9, 7);
                  }
                  else if (curChar == 45)
                     jjstateSet[jjnewStateCnt++] = 5;
                  // This test stands apart from the if-else chain above, so a 45 seen in state 3
                  // opens both state 5 and state 0.
                  if (curChar == 45)
                     jjstateSet[jjnewStateCnt++] = 0;
                  break;
               case 4:
                  if (curChar == 45)
                     jjstateSet[jjnewStateCnt++] = 5;
                  break;
               case 5:
                  // State 5 needs a code with a bit from 49 to 57 to start kind 14; any other code
                  // ends this path.
                  if ((0x3fe000000000000L & l) == 0L)
                     break;
                  if (kind > 14)
                     kind = 14;
                  jjCheckNAddTwoStates(6, 7);
                  break;
               case 6:
                  // State 6 keeps extending kind 14 over codes 48 to 57, and keeps state 7 live
                  // for one trailing code. For example, codes 49, 48, 48 record kind 14 at
                  // positions 0, 1 and 2, and the last record stands.
                  if ((0x3ff000000000000L & l) == 0L)
                     break;
                  if (kind > 14)
                     kind = 14;
                  jjCheckNAddTwoStates(6, 7);
                  break;
               case 8:
                  if (curChar != 48)
                     break;
                  if (kind > 14)
                     kind = 14;
                  jjCheckNAddTwoStates(9, 7);
                  break;
               case 9:
                  // State 9 extends the run that began with 48, but only over codes 48 to 55. A 56
                  // or 57 ends the token there, and the code is pushed back.
                  if ((0xff000000000000L & l) == 0L)
                     break;
                  if (kind > 14)
                     kind = 14;
                  jjCheckNAddTwoStates(9, 7);
                  break;
               case 10:
                  if (curChar == 34)
                     jjCheckNAddTwoStates(11, 12);
                  break;
               case 11:
                  // State 11 takes any code below 64 except 34, since bit 34 is cleared. The run
                  // therefore ends at the first 34 after the opening one, and can never contain a
                  // 34.
                  if ((0xfffffffbffffffffL & l) != 0L)
                     jjCheckNAddTwoStates(11, 12);
                  break;
               case 12:
                  // The closing 34 records kind 98. For example, codes 34, 65, 34 pass through
                  // states 497, 11 and 12 and record kind 98 at position 2, replacing kind 62 from
                  // position 0.
                  if (curChar == 34 && kind > 98)
                     kind = 98;
                  break;
               case 13:
                  if (curChar == 39)
                     jjCheckNAddTwoStates(14, 15);
                  break;
               case 14:
                  // State 14 mirrors state 11 for runs opened by 39. Bit 39 is the only code below
                  // 64 it refuses.
                  if ((0xffffff7fffffffffL & l) != 0L)
                     jjCheckNAddTwoStates(14, 15);
                  break;
               case 15:
                  // The closing 39 records kind 99; the run cannot contain a 39.
                  if (curChar == 39 && kind > 99)
                     kind = 99;
                  break;
               // State 17 is reached after a 69 or 101 from state 3. A following 34 opens a run
               // like state 11's that records kind 100 at the closing 34.
               case 17:
                  if (curChar == 34)
                     jjCheckNAddTwoStates(18, 19);
                  break;
               case 18:
                  if ((0xfffffffbffffffffL & l) != 0L)
                     jjCheckNAddTwoStates(18, 19);
                  break;
               case 19:
                  if (curChar == 34 && kind > 100)
                     kind = 100;
                  break;
               case 21:
                  // Below 64, state 21 keeps the bracketed run alive for every code, with no mask
                  // test.
                  jjAddStates(0, 1);
                  break;
               case 24:
                  // Below 64, kind 102 continues over codes 48 to 57. Codes from 64 up are handled
                  // by state 24 in the next branch.
                  if ((0x3ff000000000000L & l) == 0L)
                     break;
                  if (kind > 102)
                     kind = 102;
                  jjstateSet[jjnewStateCnt++] = 24;
                  break;
               case 26:
                  // Kind 103 continues over codes 48 to 57 here, alongside the codes admitted by
                  // state 26 from 64 up.
                  if ((0x3ff000000000000L & l) == 0L)
                     break;
                  if (kind > 103)
                     kind = 103;
                  jjstateSet[jjnewStateCnt++] = 26;
                  break;
               case 30:
                  // State 30 extends kind 14 over codes 48 to 57 and keeps state 7 live, like
                  // state 6 does.
                  if ((0x3ff000000000000L & l) == 0L)
                     break;
                  if (kind > 14)
                     kind = 14;
                  jjCheckNAddTwoStates(30, 7);
                  break;
               case 497:
                  // State 497 is entered right after the opening 34. Any code but 34 continues as
                  // state 11 would, while an immediate 34 records kind 98 for the two-code run at
                  // position 1.
                  if ((0xfffffffbffffffffL & l) != 0L)
                     jjCheckNAddTwoStates(11, 12);
                  else if (curChar == 34 && kind > 98)
                     kind = 98;
                  break;
               default : break;
            }
         } while(i != startsAt);
      }
      else if (curChar < 128)
      {
         // For codes 64 to 127, bit b of each mask stands for code 64 + b. A mask with bits b and
         // b + 32 set admits two codes 32 apart: 0x200000002 admits 65 and 97.
         long l = 1L << (curChar & 077);
         do
         {
            switch(jjstateSet[--i])
            {
               case 1:
                  jjAddStates(75, 76);
                  break;
               case 3:
                  // Codes 65 to 90 and 97 to 122 (bits 1 to 26 and 33 to 58) start a kind-102 run.
                  // This is independent of the chain tests below, so a fixed chain starting with
                  // such a code runs alongside kind 102, and the longer match wins.
                  if ((0x7fffffe07fffffeL & l) != 0L)
                  {
                     if (kind > 102)
                        kind = 102;
                     jjCheckNAdd(24);
                  }
                  else if (curChar == 91)
                     jjCheckNAddTwoStates(21, 22);
                  // The first code picks a group of chain heads: jjAddStates(a, b) pushes
                  // jjnextStates entries a through b. For example, 67 or 99 push states 39, 42,
                  // 46, 51, 58, 65, 69 and 79, each the head of one fixed chain.
                  if ((0x10000000100L & l) != 0L)
                     jjAddStates(2, 3);
                  else if ((0x10000000100000L & l) != 0L)
                     jjAddStates(4, 9);
                  else if ((0x400000004000L & l) != 0L)
                     jjAddStates(10, 12);
                  else if ((0x100000001000L & l) != 0L)
                     jjAddStates(13, 14);
                  else if ((0x40000000400L & l) != 0L)
                     jjAddStates(15, 24);
                  else if ((0x4000000040L & l) != 0L)
                     jjAddStates(25, 27);
                  else if ((0x20000000200000L & l) != 0L)
                     jjAddStates(28, 29);
                  else if ((0x80000000800000L & l) != 0L)
                     jjAddStates(30, 31);
                  else if ((0x20000000200L & l) != 0L)
                     jjAddStates(32, 38);
                  else if ((0x40000000400000L & l) != 0L)
                     jjAddStates(39, 40);
                  else if ((0x1000000010L & l) != 0L)
                     jjAddStates(41, 42);
                  else if ((0x8000000080000L & l) != 0L)
                     jjAddStates(43, 45);
                  else if ((0x400000004L & l) != 0L)
                     jjAddStates(46, 49);
                  else if ((0x800000008000L & l) != 0L)
                     jjAddStates(50, 53);
                  else if ((0x200000002L & l) != 0L)
                     jjAddStates(54, 61);
                  else if ((0x1000000010000L & l) != 0L)
                     jjAddStates(62, 66);
                  else if ((0x800000008L & l) != 0L)
                     jjAddStates(67, 74);
                  else if ((0x100000001000000L & l) != 0L)
                     jjCheckNAddTwoStates(30, 31);
                  else if ((0x2000000020L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 17;
                  // Code 69 alone also opens state 27. That starts the path 69, 92, 120 followed
                  // by at least one code from state 26's masks, which ends in kind 103.
                  if (curChar == 69)
                     jjstateSet[jjnewStateCnt++] = 27;
                  break;
               case 7:
                  // State 7 ends a kind-14 run on code 76 or 108 (bits 12 and 44). It adds no
                  // further state, so at most one such code is taken.
                  if ((0x100000001000L & l) != 0L && kind > 14)
                     kind = 14;
                  break;
               case 11:
               case 497:
                  // Every code from 64 to 127 continues the run opened by 34; only the closing 34
                  // below 64 stops it.
                  jjCheckNAddTwoStates(11, 12);
                  break;
               case 14:
                  // Every code from 64 to 127 continues the run opened by 39, by pushing states 14
                  // and 15 again from jjnextStates entries 77 and 78.
                  jjAddStates(77, 78);
                  break;
               case 16:
                  if ((0x2000000020L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 17;
                  break;
               case 18:
                  // Every code from 64 to 127 continues the kind-100 run, by pushing states 18 and
                  // 19 from entries 79 and 80.
                  jjAddStates(79, 80);
                  break;
               case 20:
                  if (curChar == 91)
                     jjCheckNAddTwoStates(21, 22);
                  break;
               // From 64 up, the mask drops code 93, so a 93 does not continue a bracket run. It
               // accepts in state 22 only, so the token ends at the first 93 reached.
               case 21:
                  if ((0xffffffffdfffffffL & l) != 0L)
                     jjCheckNAddTwoStates(21, 22);
                  break;
               case 22:
                  // Kind 101 is recorded on the closing code 93.
                  if (curChar == 93 && kind > 101)
                     kind = 101;
                  break;
               case 23:
                  if ((0x7fffffe07fffffeL & l) == 0L)
                     break;
                  if (kind > 102)
                     kind = 102;
                  jjCheckNAdd(24);
                  break;
               case 24:
                  // From 64 up, kind 102 continues over the start codes plus 95, the extra bit 31.
                  // jjCheckNAdd keeps state 24 from being queued twice when both state 23 and
                  // state 24 reach it in one round.
                  if ((0x7fffffe87fffffeL & l) == 0L)
                     break;
                  if (kind > 102)
                     kind = 102;
                  jjCheckNAdd(24);
                  break;
               case 25:
                  // After 69 and 92, only 120 leads on to state 26.
                  if (curChar == 120)
                     jjCheckNAdd(26);
                  break;
               case 26:
                  // State 26 records kind 103 on codes 65 to 70 and 97 to 102, and loops, so each
                  // further code from this set or from 48 to 57 moves the match end forward.
                  if ((0x7e0000007eL & l) == 0L)
                     break;
                  if (kind > 103)
                     kind = 103;
                  jjCheckNAdd(26);
                  break;
               case 27:
                  if (curChar == 92)
                     jjstateSet[jjnewStateCnt++] = 25;
                  break;
               case 28:
                  if (curChar == 69)
                     jjstateSet[jjnewStateCnt++] = 27;
                  break;
               case 29:
                  if ((0x100000001000000L & l) != 0L)
                     jjCheckNAddTwoStates(30, 31);
                  break;
               case 30:
                  if ((0x7e0000007eL & l) == 0L)
                     break;
                  if (kind > 14)
                     kind = 14;
                  jjCheckNAddTwoStates(30, 7);
                  break;
               case 31:
                  // State 31 is the second state of the chain opened by 88 or 120. It runs in
                  // parallel with state 30's kind-14 path from the same first code.
                  if ((0x200000002000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 32;
                  break;
               case 32:
                  if ((0x100000001000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 33;
                  break;
               case 33:
                  if ((0x10000000100000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 34;
                  break;
               case 34:
                  if ((0x200000002L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 35;
                  break;
               case 35:
                  if ((0x400000004L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 36;
                  break;
               case 36:
                  if ((0x100000001000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 37;
                  break;
               // Kind 87 needs eight codes: 88 or 120 in state 3, then one code each in states 31
               // to 37. It is recorded at position 7.
               case 37:
                  if ((0x2000000020L & l) != 0L && kind > 87)
                     kind = 87;
                  break;
               case 38:
                  if ((0x800000008L & l) != 0L)
                     jjAddStates(67, 74);
                  break;
               case 39:
                  if ((0x200000002L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 40;
                  break;
               case 40:
                  if ((0x100000001000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 41;
                  break;
               // Kind 18 ends a four-code chain: 67 or 99 in state 3, then one code each in states
               // 39, 40 and 41. At position 3, kind 102 also accepts and loses to 18. A fifth code
               // admitted by state 24 records kind 102 at position 4, and that longer match
               // replaces kind 18.
               case 41:
                  if ((0x100000001000L & l) != 0L && kind > 18)
                     kind = 18;
                  break;
               case 42:
                  if ((0x800000008000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 43;
                  break;
               case 43:
                  if ((0x20000000200000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 44;
                  break;
               case 44:
                  if ((0x400000004000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 45;
                  break;
               // Kind 25 takes five codes, 67 or 99 followed by states 42 to 45, and is recorded
               // at position 4.
               case 45:
                  if ((0x10000000100000L & l) != 0L && kind > 25)
                     kind = 25;
                  break;
               case 46:
                  if ((0x4000000040000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 47;
                  break;
               case 47:
                  if ((0x2000000020L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 48;
                  break;
               case 48:
                  if ((0x200000002L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 49;
                  break;
               case 49:
                  if ((0x10000000100000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 50;
                  break;
               // Kind 58 takes six codes, through states 46 to 50, and is recorded at position 5.
               case 50:
                  if ((0x2000000020L & l) != 0L && kind > 58)
                     kind = 58;
                  break;
               case 51:
                  if ((0x800000008000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 52;
                  break;
               case 52:
                  if ((0x200000002L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 53;
                  break;
               case 53:
                  if ((0x100000001000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 54;
                  break;
               case 54:
                  if ((0x2000000020L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 55;
                  break;
               case 55:
                  if ((0x8000000080000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 56;
                  break;
               case 56:
                  if ((0x800000008L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 57;
                  break;
               // Kind 70 takes eight codes, through states 51 to 57, and is recorded at position
               // 7.
               case 57:
                  if ((0x2000000020L & l) != 0L && kind > 70)
                     kind = 70;
                  break;
               case 58:
                  if ((0x800000008000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 59;
                  break;
               case 59:
                  if ((0x400000004000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 60;
                  break;
               case 60:
                  if ((0x10000000100000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 61;
                  break;
               case 61:
                  if ((0x200000002L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 62;
                  break;
               case 62:
                  if ((0x20000000200L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 63;
                  break;
               case 63:
                  if ((0x400000004000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 64;
                  break;
               // Kind 72 takes eight codes, through states 58 to 64, one of the eight chains
               // pushed for 67 or 99.
               case 64:
                  if ((0x8000000080000L & l) != 0L && kind > 72)
                     kind = 72;
                  break;
               case 65:
                  if ((0x4000000040000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 66;
                  break;
               case 66:
                  if ((0x800000008000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 67;
                  break;
               case 67:
                  if ((0x8000000080000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 68;
                  break;
               // Kind 73 takes five codes, through states 65 to 68, and is recorded at position 4.
               case 68:
                  if ((0x8000000080000L & l) != 0L && kind > 73)
                     kind = 73;
                  break;
               case 69:
                  if ((0x800000008000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 70;
                  break;
               case 70:
                  if ((0x200000002000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 71;
                  break;
               case 71:
                  if ((0x200000002000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 72;
                  break;
               case 72:
                  if ((0x200000002L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 73;
                  break;
               case 73:
                  if ((0x400000004000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 74;
                  break;
               case 74:
                  if ((0x1000000010L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 75;
                  break;
               case 75:
                  if ((0x100000001000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 76;
                  break;
               case 76:
                  if ((0x20000000200L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 77;
                  break;
               case 77:
                  if ((0x400000004000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 78;
                  break;
               // Kind 88 is the longest chain in the 67 or 99 group: eleven codes through states
               // 69 to 78, recorded at position 10.
               case 78:
                  if ((0x2000000020L & l) != 0L && kind > 88)
                     kind = 88;
                  break;
               case 79:
                  if ((0x800000008000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 80;
                  break;
               case 80:
                  if ((0x100000001000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 81;
                  break;
               case 81:
                  if ((0x20000000200000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 82;
                  break;
               case 82:
                  if ((0x200000002000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 83;
                  break;
               case 83:
                  if ((0x400000004000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 84;
                  break;
               // Kind 90 takes seven codes, through states 79 to 84. It is the last head pushed
               // from entry 74 of jjnextStates.
               case 84:
                  if ((0x8000000080000L & l) != 0L && kind > 90)
                     kind = 90;
                  break;
               case 85:
                  // State 85 pushes the same heads that state 3 pushes for 80 or 112, namely
                  // jjnextStates entries 62 to 66.
                  if ((0x1000000010000L & l) != 0L)
                     jjAddStates(62, 66);
                  break;
               case 86:
                  if ((0x200000002L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 87;
                  break;
               case 87:
                  if ((0x4000000040000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 88;
                  break;
               case 88:
                  if ((0x200000002L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 89;
                  break;
               case 89:
                  if ((0x200000002000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 90;
                  break;
               // Kind 19 takes six codes: 80 or 112 in state 3, then states 86 to 90.
               case 90:
                  if ((0x8000000080000L & l) != 0L && kind > 19)
                     kind = 19;
                  break;
               case 91:
                  if ((0x20000000200L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 92;
                  break;
               case 92:
                  if ((0x40000000400000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 93;
                  break;
               case 93:
                  if ((0x800000008000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 94;
                  break;
               // Kind 61 takes five codes, through states 91 to 94, and is recorded at position 4.
               case 94:
                  if ((0x10000000100000L & l) != 0L && kind > 61)
                     kind = 61;
                  break;
               case 95:
                  if ((0x800000008000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 96;
                  break;
               case 96:
                  if ((0x8000000080000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 97;
                  break;
               case 97:
                  if ((0x20000000200L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 98;
                  break;
               case 98:
                  if ((0x10000000100000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 99;
                  break;
               case 99:
                  if ((0x20000000200L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 100;
                  break;
               case 100:
                  if ((0x800000008000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 101;
                  break;
               // Kind 80 takes eight codes, through states 95 to 101, and is recorded at position
               // 7.
               case 101:
                  if ((0x400000004000L & l) != 0L && kind > 80)
                     kind = 80;
                  break;
               case 102:
                  if ((0x200000002L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 103;
                  break;
               case 103:
                  if ((0x8000000080000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 104;
                  break;
               case 104:
                  if ((0x8000000080000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 105;
                  break;
               case 105:
                  if ((0x20000000200L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 106;
                  break;
               case 106:
                  if ((0x400000004000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 107;
                  break;
               // Kind 91 takes seven codes, through states 102 to 107.
               case 107:
                  if ((0x8000000080L & l) != 0L && kind > 91)
                     kind = 91;
                  break;
               case 108:
                  if ((0x200000002L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 109;
                  break;
               case 109:
                  if ((0x10000000100000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 110;
                  break;
               // Kind 92 takes four codes, through states 108 to 110.
               case 110:
                  if ((0x10000000100L & l) != 0L && kind > 92)
                     kind = 92;
                  break;
               case 111:
                  if ((0x200000002L & l) != 0L)
                     jjAddStates(54, 61);
                  break;
               // Kind 20 takes two codes: 65 or 97, then 83 or 115. It is recorded at position 1,
               // where kind 102 also accepts and loses as the higher kind.
               case 112:
                  if ((0x8000000080000L & l) != 0L && kind > 20)
                     kind = 20;
                  break;
               case 113:
                  if ((0x8000000080000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 114;
                  break;
               // States 113 and 114 share state 112's second step. After the same two codes, a 67
               // or 99 extends the match to kind 41 at position 2.
               case 114:
                  if ((0x800000008L & l) != 0L && kind > 41)
                     kind = 41;
                  break;
               case 115:
                  if ((0x800000008L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 116;
                  break;
               case 116:
                  if ((0x10000000100000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 117;
                  break;
               case 117:
                  if ((0x20000000200L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 118;
                  break;
               case 118:
                  if ((0x40000000400000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 119;
                  break;
               // Kind 44 takes six codes, through states 115 to 119.
               case 119:
                  if ((0x2000000020L & l) != 0L && kind > 44)
                     kind = 44;
                  break;
               case 120:
                  if ((0x100000001000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 121;
                  break;
               // Kind 46 takes three codes, through states 120 and 121.
               case 121:
                  if ((0x100000001000L & l) != 0L && kind > 46)
                     kind = 46;
                  break;
               case 122:
                  if ((0x400000004000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 123;
                  break;
               // Kind 51 takes three codes, through states 122 and 123.
               case 123:
                  if ((0x1000000010L & l) != 0L && kind > 51)
                     kind = 51;
                  break;
               case 124:
                  if ((0x4000000040000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 125;
                  break;
               case 125:
                  if ((0x4000000040000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 126;
                  break;
               case 126:
                  if ((0x200000002L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 127;
                  break;
               case 127:
                  if ((0x200000002000000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 128;
                  break;
               // Code 95 is compared directly rather than by mask, since only that single code is
               // allowed at this step. It is also in kind 102's continuation mask, so that run
               // keeps pace.
               case 128:
                  if (curChar == 95)
                     jjstateSet[jjnewStateCnt++] = 129;
                  break;
               case 129:
                  if ((0x10000000100000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 130;
                  break;
               case 130:
                  if ((0x800000008000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 131;
                  break;
               case 131:
                  if (curChar == 95)
                     jjstateSet[jjnewStateCnt++] = 132;
                  break;
               case 132:
                  if ((0x8000000080000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 133;
                  break;
               case 133:
                  if ((0x10000000100000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 134;
                  break;
               case 134:
                  if ((0x4000000040000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 135;
                  break;
               case 135:
                  if ((0x20000000200L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 136;
                  break;
               case 136:
                  if ((0x400000004000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 137;
                  break;
               // Kind 78 takes fifteen codes, states 124 to 137 plus the first, with 95 at
               // positions 5 and 8. It shares its first five codes with kind 79, and at position
               // 14 kind 102 also accepts but loses as the higher kind.
               case 137:
                  if ((0x8000000080L & l) != 0L && kind > 78)
                     kind = 78;
                  break;
               case 138:
                  if ((0x4000000040000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 139;
                  break;
               case 139:
                  if ((0x4000000040000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 140;
                  break;
               case 140:
                  if ((0x200000002L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 141;
                  break;
               // Kind 79 takes five codes, through states 138 to 141, and is recorded at position
               // 4. States 124 to 127 test the same masks, so a 95 at position 5 can carry the
               // match on toward kind 78.
               case 141:
                  if ((0x200000002000000L & l) != 0L && kind > 79)
                     kind = 79;
                  break;
               case 142:
                  if ((0x1000000010L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 143;
                  break;
               case 143:
                  if ((0x1000000010L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 144;
                  break;
               case 144:
                  if ((0x20000000200L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 145;
                  break;
               case 145:
                  if ((0x400000004000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 146;
                  break;
               case 146:
                  if ((0x10000000100000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 147;
                  break;
               case 147:
                  if ((0x2000000020L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 148;
                  break;
               case 148:
                  if ((0x8000000080L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 149;
                  break;
               case 149:
                  if ((0x2000000020L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 150;
                  break;
               // Kind 97 takes ten codes, through states 142 to 150, and is recorded at position
               // 9.
               case 150:
                  if ((0x4000000040000L & l) != 0L && kind > 97)
                     kind = 97;
                  break;
               case 151:
                  // State 151 pushes the same heads that state 3 pushes for 79 or 111, namely
                  // jjnextStates entries 50 to 53.
                  if ((0x800000008000L & l) != 0L)
                     jjAddStates(50, 53);
                  break;
               case 152:
                  if ((0x4000000040000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 153;
                  break;
               case 153:
                  if ((0x1000000010L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 154;
                  break;
               case 154:
                  if ((0x2000000020L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 155;
                  break;
               // Kind 21 takes five codes: 79 or 111, then states 152 to 155.
               case 155:
                  if ((0x4000000040000L & l) != 0L && kind > 21)
                     kind = 21;
                  break;
               case 156:
                  if ((0x20000000200000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 157;
                  break;
               case 157:
                  if ((0x10000000100000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 158;
                  break;
               case 158:
                  if ((0x2000000020L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 159;
                  break;
               // Kind 40 takes five codes, through states 156 to 159.
               case 159:
                  if ((0x4000000040000L & l) != 0L && kind > 40)
                     kind = 40;
                  break;
               // Kinds 50 and 52 each take two codes, recorded at position 1 in states 160 and
               // 161. Each beats kind 102 at that position.
               case 160:
                  if ((0x400000004000L & l) != 0L && kind > 50)
                     kind = 50;
                  break;
               case 161:
                  if ((0x4000000040000L & l) != 0L && kind > 52)
                     kind = 52;
                  break;
               case 162:
                  if ((0x400000004L & l) != 0L)
                     jjAddStates(46, 49);
                  break;
               // Kind 22 takes two codes: 66 or 98, then the code tested in state 163.
               case 163:
                  if ((0x200000002000000L & l) != 0L && kind > 22)
                     kind = 22;
                  break;
               case 164:
                  if ((0x20000000200L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 165;
                  break;
               case 165:
                  if ((0x10000000100000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 166;
                  break;
               case 166:
                  if ((0x8000000080000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 167;
                  break;
               case 167:
                  if ((0x2000000020L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 168;
                  break;
               case 168:
                  if ((0x10000000100000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 169;
                  break;
               case 169:
                  if ((0x800000008000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 170;
                  break;
               // Kind 64 takes eight codes, through states 164 to 170. The first five of those
               // states test the same masks as states 171 to 175, and the two chains split at
               // states 169 and 176.
               case 170:
                  if ((0x4000000040000L & l) != 0L && kind > 64)
                     kind = 64;
                  break;
               case 171:
                  if ((0x20000000200L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 172;
                  break;
               case 172:
                  if ((0x10000000100000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 173;
                  break;
               case 173:
                  if ((0x8000000080000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 174;
                  break;
               case 174:
                  if ((0x2000000020L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 175;
                  break;
               case 175:
                  if ((0x10000000100000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 176;
                  break;
               case 176:
                  if ((0x800000008L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 177;
                  break;
               case 177:
                  if ((0x800000008000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 178;
                  break;
               case 178:
                  if ((0x20000000200000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 179;
                  break;
               case 179:
                  if ((0x400000004000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 180;
                  break;
               // Kind 65 takes eleven codes, through states 171 to 180, and is recorded at
               // position 10.
               case 180:
                  if ((0x10000000100000L & l) != 0L && kind > 65)
                     kind = 65;
                  break;
               case 181:
                  if ((0x200000002L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 182;
                  break;
               case 182:
                  if ((0x800000008L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 183;
                  break;
               // Kind 89 takes four codes, through states 181 to 183.
               case 183:
                  if ((0x80000000800L & l) != 0L && kind > 89)
                     kind = 89;
                  break;
               case 184:
                  if ((0x8000000080000L & l) != 0L)
                     jjAddStates(43, 45);
                  break;
               case 185:
                  if ((0x2000000020L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 186;
                  break;
               case 186:
                  if ((0x100000001000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 187;
                  break;
               case 187:
                  if ((0x2000000020L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 188;
                  break;
               case 188:
                  if ((0x800000008L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 189;
                  break;
               // Kind 23 takes six codes: 83 or 115, then states 185 to 189.
               case 189:
                  if ((0x10000000100000L & l) != 0L && kind > 23)
                     kind = 23;
                  break;
               case 190:
                  if ((0x2000000020L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 191;
                  break;
               // Kind 24 takes three codes. It shares its first test after state 3 with kind 23,
               // since states 185 and 190 use the same mask.
               case 191:
                  if ((0x10000000100000L & l) != 0L && kind > 24)
                     kind = 24;
                  break;
               case 192:
                  if ((0x10000000100000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 193;
                  break;
               case 193:
                  if ((0x4000000040000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 194;
                  break;
               case 194:
                  if ((0x20000000200L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 195;
                  break;
               case 195:
                  if ((0x400000004000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 196;
                  break;
               case 196:
                  if ((0x8000000080L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 197;
                  break;
               case 197:
                  if ((0x200000002L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 198;
                  break;
               case 198:
                  if ((0x8000000080L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 199;
                  break;
               // Kind 26 takes nine codes, through states 192 to 199, and is recorded at position
               // 8.
               case 199:
                  if ((0x8000000080L & l) != 0L && kind > 26)
                     kind = 26;
                  break;
               case 200:
                  if ((0x1000000010L & l) != 0L)
                     jjAddStates(41, 42);
                  break;
               case 201:
                  if ((0x2000000020L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 202;
                  break;
               case 202:
                  if ((0x100000001000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 203;
                  break;
               case 203:
                  if ((0x2000000020L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 204;
                  break;
               case 204:
                  if ((0x10000000100000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 205;
                  break;
               // Kind 27 takes six codes: 68 or 100, then states 201 to 205.
               case 205:
                  if ((0x2000000020L & l) != 0L && kind > 27)
                     kind = 27;
                  break;
               case 206:
                  if ((0x2000000020L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 207;
                  break;
               case 207:
                  if ((0x8000000080000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 208;
                  break;
               // Kind 42 takes four codes, through states 206 to 208.
               case 208:
                  if ((0x800000008L & l) != 0L && kind > 42)
                     kind = 42;
                  break;
               case 209:
                  if ((0x40000000400000L & l) != 0L)
                     jjAddStates(39, 40);
                  break;
               case 210:
                  if ((0x200000002L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 211;
                  break;
               case 211:
                  if ((0x100000001000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 212;
                  break;
               case 212:
                  if ((0x20000000200000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 213;
                  break;
               case 213:
                  if ((0x2000000020L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 214;
                  break;
               // Kind 28 takes six codes: 86 or 118, then states 210 to 214.
               case 214:
                  if ((0x8000000080000L & l) != 0L && kind > 28)
                     kind = 28;
                  break;
               case 215:
                  if ((0x20000000200L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 216;
                  break;
               case 216:
                  if ((0x2000000020L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 217;
                  break;
               // Kind 59 takes four codes, through states 215 to 217.
               case 217:
                  if ((0x80000000800000L & l) != 0L && kind > 59)
                     kind = 59;
                  break;
               case 218:
                  if ((0x20000000200L & l) != 0L)
                     jjAddStates(32, 38);
                  break;
               case 219:
                  if ((0x400000004000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 220;
                  break;
               case 220:
                  if ((0x8000000080000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 221;
                  break;
               case 221:
                  if ((0x2000000020L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 222;
                  break;
               case 222:
                  if ((0x4000000040000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 223;
                  break;
               // Kind 29 takes six codes: 73 or 105, then states 219 to 223.
               case 223:
                  if ((0x10000000100000L & l) != 0L && kind > 29)
                     kind = 29;
                  break;
               case 224:
                  if ((0x400000004000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 225;
                  break;
               case 225:
                  if ((0x10000000100000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 226;
                  break;
               // Kind 30 takes four codes, through states 224 to 226.
               case 226:
                  if ((0x800000008000L & l) != 0L && kind > 30)
                     kind = 30;
                  break;
               case 227:
                  if ((0x400000004000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 228;
                  break;
               case 228:
                  if ((0x400000004000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 229;
                  break;
               case 229:
                  if ((0x2000000020L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 230;
                  break;
               // Kind 37 takes five codes, through states 227 to 230.
               case 230:
                  if ((0x4000000040000L & l) != 0L && kind > 37)
                     kind = 37;
                  break;
               case 231:
                  if ((0x400000004000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 232;
                  break;
               case 232:
                  if ((0x200000002L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 233;
                  break;
               case 233:
                  if ((0x800000008L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 234;
                  break;
               case 234:
                  if ((0x10000000100000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 235;
                  break;
               case 235:
                  if ((0x20000000200L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 236;
                  break;
               case 236:
                  if ((0x40000000400000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 237;
                  break;
               // Kind 45 takes eight codes, through states 231 to 237.
               case 237:
                  if ((0x2000000020L & l) != 0L && kind > 45)
                     kind = 45;
                  break;
               // Kind 54 takes two codes and is recorded at position 1. States 239 and 246, pushed
               // from the same first code, continue independently.
               case 238:
                  if ((0x400000004000L & l) != 0L && kind > 54)
                     kind = 54;
                  break;
               case 239:
                  if ((0x8000000080000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 240;
                  break;
               case 240:
                  if ((0x400000004L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 241;
                  break;
               case 241:
                  if ((0x20000000200L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 242;
                  break;
               case 242:
                  if ((0x10000000100000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 243;
                  break;
               case 243:
                  if ((0x8000000080000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 244;
                  break;
               case 244:
                  if ((0x2000000020L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 245;
                  break;
               // Kind 63 takes eight codes, through states 239 to 245.
               case 245:
                  if ((0x10000000100000L & l) != 0L && kind > 63)
                     kind = 63;
                  break;
               case 246:
                  if ((0x8000000080000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 247;
                  break;
               case 247:
                  if ((0x400000004000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 248;
                  break;
               case 248:
                  if ((0x20000000200000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 249;
                  break;
               case 249:
                  if ((0x100000001000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 250;
                  break;
               // Kind 66 takes six codes, through states 246 to 250.
               case 250:
                  if ((0x100000001000L & l) != 0L && kind > 66)
                     kind = 66;
                  break;
               case 251:
                  if ((0x80000000800000L & l) != 0L)
                     jjAddStates(30, 31);
                  break;
               case 252:
                  if ((0x10000000100L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 253;
                  break;
               case 253:
                  if ((0x2000000020L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 254;
                  break;
               case 254:
                  if ((0x4000000040000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 255;
                  break;
               // Kind 31 takes five codes: 87 or 119, then states 252 to 255.
               case 255:
                  if ((0x2000000020L & l) != 0L && kind > 31)
                     kind = 31;
                  break;
               case 256:
                  if ((0x4000000040000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 257;
                  break;
               case 257:
                  if ((0x20000000200L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 258;
                  break;
               case 258:
                  if ((0x10000000100000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 259;
                  break;
               // Kind 43 takes five codes, through states 256 to 259.
               case 259:
                  if ((0x2000000020L & l) != 0L && kind > 43)
                     kind = 43;
                  break;
               case 260:
                  if ((0x20000000200000L & l) != 0L)
                     jjAddStates(28, 29);
                  break;
               case 261:
                  if ((0x1000000010000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 262;
                  break;
               case 262:
                  if ((0x1000000010L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 263;
                  break;
               case 263:
                  if ((0x200000002L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 264;
                  break;
               case 264:
                  if ((0x10000000100000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 265;
                  break;
               // Kind 32 takes six codes: 85 or 117, then states 261 to 265.
               case 265:
                  if ((0x2000000020L & l) != 0L && kind > 32)
                     kind = 32;
                  break;
               case 266:
                  if ((0x400000004000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 267;
                  break;
               case 267:
                  if ((0x20000000200L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 268;
                  break;
               case 268:
                  if ((0x800000008000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 269;
                  break;
               // Kind 33 takes five codes, through states 266 to 269.
               case 269:
                  if ((0x400000004000L & l) != 0L && kind > 33)
                     kind = 33;
                  break;
               case 270:
                  if ((0x4000000040L & l) != 0L)
                     jjAddStates(25, 27);
                  break;
               case 271:
                  if ((0x4000000040000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 272;
                  break;
               case 272:
                  if ((0x800000008000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 273;
                  break;
               // Kind 34 takes four codes: 70 or 102, then states 271 to 273.
               case 273:
                  if ((0x200000002000L & l) != 0L && kind > 34)
                     kind = 34;
                  break;
               case 274:
                  if ((0x20000000200000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 275;
                  break;
               case 275:
                  if ((0x100000001000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 276;
                  break;
               // Kind 39 takes four codes, through states 274 to 276.
               case 276:
                  if ((0x100000001000L & l) != 0L && kind > 39)
                     kind = 39;
                  break;
               case 277:
                  if ((0x200000002L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 278;
                  break;
               case 278:
                  if ((0x100000001000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 279;
                  break;
               case 279:
                  if ((0x8000000080000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 280;
                  break;
               // Kind 49 takes five codes, through states 277 to 280.
               case 280:
                  if ((0x2000000020L & l) != 0L && kind > 49)
                     kind = 49;
                  break;
               case 281:
                  if ((0x40000000400L & l) != 0L)
                     jjAddStates(15, 24);
                  break;
               case 282:
                  if ((0x800000008000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 283;
                  break;
               case 283:
                  if ((0x20000000200L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 284;
                  break;
               // Kind 35 takes four codes: 74 or 106, then states 282 to 284. It is the shortest
               // of the ten chains pushed for that first code.
               case 284:
                  if ((0x400000004000L & l) != 0L && kind > 35)
                     kind = 35;
                  break;
               case 285:
                  if ((0x8000000080000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 286;
                  break;
               case 286:
                  if ((0x800000008000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 287;
                  break;
               case 287:
                  if ((0x400000004000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 288;
                  break;
               case 288:
                  if (curChar == 95)
                     jjstateSet[jjnewStateCnt++] = 289;
                  break;
               case 289:
                  if ((0x800000008000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 290;
                  break;
               case 290:
                  if ((0x400000004L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 291;
                  break;
               case 291:
                  if ((0x40000000400L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 292;
                  break;
               case 292:
                  if ((0x2000000020L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 293;
                  break;
               case 293:
                  if ((0x800000008L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 294;
                  break;
               case 294:
                  if ((0x10000000100000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 295;
                  break;
               case 295:
                  if (curChar == 95)
                     jjstateSet[jjnewStateCnt++] = 296;
                  break;
               case 296:
                  if ((0x80000000800L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 297;
                  break;
               case 297:
                  if ((0x2000000020L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 298;
                  break;
               case 298:
                  if ((0x200000002000000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 299;
                  break;
               // Kind 75 takes sixteen codes, through states 285 to 299, with a direct 95 test at
               // states 288 and 295.
               case 299:
                  if ((0x8000000080000L & l) != 0L && kind > 75)
                     kind = 75;
                  break;
               case 300:
                  if ((0x8000000080000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 301;
                  break;
               case 301:
                  if ((0x800000008000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 302;
                  break;
               case 302:
                  if ((0x400000004000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 303;
                  break;
               case 303:
                  if (curChar == 95)
                     jjstateSet[jjnewStateCnt++] = 304;
                  break;
               case 304:
                  if ((0x200000002L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 305;
                  break;
               case 305:
                  if ((0x4000000040000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 306;
                  break;
               case 306:
                  if ((0x4000000040000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 307;
                  break;
               case 307:
                  if ((0x200000002L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 308;
                  break;
               case 308:
                  if ((0x200000002000000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 309;
                  break;
               case 309:
                  if (curChar == 95)
                     jjstateSet[jjnewStateCnt++] = 310;
                  break;
               case 310:
                  if ((0x100000001000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 311;
                  break;
               case 311:
                  if ((0x2000000020L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 312;
                  break;
               case 312:
                  if ((0x400000004000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 313;
                  break;
               case 313:
                  if ((0x8000000080L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 314;
                  break;
               case 314:
                  if ((0x10000000100000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 315;
                  break;
               // Kind 76 takes seventeen codes, through states 300 to 315, and is recorded at
               // position 16.
               case 315:
                  if ((0x10000000100L & l) != 0L && kind > 76)
                     kind = 76;
                  break;
               case 316:
                  if ((0x8000000080000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 317;
                  break;
               case 317:
                  if ((0x800000008000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 318;
                  break;
               case 318:
                  if ((0x400000004000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 319;
                  break;
               case 319:
                  if (curChar == 95)
                     jjstateSet[jjnewStateCnt++] = 320;
                  break;
               case 320:
                  if ((0x1000000010000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 321;
                  break;
               case 321:
                  if ((0x4000000040000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 322;
                  break;
               case 322:
                  if ((0x2000000020L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 323;
                  break;
               case 323:
                  if ((0x10000000100000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 324;
                  break;
               case 324:
                  if ((0x10000000100000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 325;
                  break;
               // Kind 77 takes eleven codes, through states 316 to 325.
               case 325:
                  if ((0x200000002000000L & l) != 0L && kind > 77)
                     kind = 77;
                  break;
               case 326:
                  if ((0x8000000080000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 327;
                  break;
               case 327:
                  if ((0x800000008000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 328;
                  break;
               case 328:
                  if ((0x400000004000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 329;
                  break;
               case 329:
                  if (curChar == 95)
                     jjstateSet[jjnewStateCnt++] = 330;
                  break;
               case 330:
                  if ((0x200000002L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 331;
                  break;
               case 331:
                  if ((0x4000000040000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 332;
                  break;
               case 332:
                  if ((0x4000000040000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 333;
                  break;
               case 333:
                  if ((0x200000002L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 334;
                  break;
               case 334:
                  if ((0x200000002000000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 335;
                  break;
               case 335:
                  if (curChar == 95)
                     jjstateSet[jjnewStateCnt++] = 336;
                  break;
               case 336:
                  if ((0x2000000020L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 337;
                  break;
               case 337:
                  if ((0x100000001000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 338;
                  break;
               case 338:
                  if ((0x2000000020L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 339;
                  break;
               case 339:
                  if ((0x200000002000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 340;
                  break;
               case 340:
                  if ((0x2000000020L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 341;
                  break;
               case 341:
                  if ((0x400000004000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 342;
                  break;
               case 342:
                  if ((0x10000000100000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 343;
                  break;
               // Kind 81 takes nineteen codes and is recorded at position 18. States 344 to 361
               // test the same masks as 326 to 343, so after the nineteenth code a 95 can carry
               // the match on to kind 82.
               case 343:
                  if ((0x8000000080000L & l) != 0L && kind > 81)
                     kind = 81;
                  break;
               case 344:
                  if ((0x8000000080000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 345;
                  break;
               case 345:
                  if ((0x800000008000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 346;
                  break;
               case 346:
                  if ((0x400000004000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 347;
                  break;
               case 347:
                  if (curChar == 95)
                     jjstateSet[jjnewStateCnt++] = 348;
                  break;
               case 348:
                  if ((0x200000002L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 349;
                  break;
               case 349:
                  if ((0x4000000040000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 350;
                  break;
               case 350:
                  if ((0x4000000040000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 351;
                  break;
               case 351:
                  if ((0x200000002L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 352;
                  break;
               case 352:
                  if ((0x200000002000000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 353;
                  break;
               case 353:
                  if (curChar == 95)
                     jjstateSet[jjnewStateCnt++] = 354;
                  break;
               case 354:
                  if ((0x2000000020L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 355;
                  break;
               case 355:
                  if ((0x100000001000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 356;
                  break;
               case 356:
                  if ((0x2000000020L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 357;
                  break;
               case 357:
                  if ((0x200000002000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 358;
                  break;
               case 358:
                  if ((0x2000000020L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 359;
                  break;
               case 359:
                  if ((0x400000004000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 360;
                  break;
               case 360:
                  if ((0x10000000100000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 361;
                  break;
               case 361:
                  if ((0x8000000080000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 362;
                  break;
               case 362:
                  if (curChar == 95)
                     jjstateSet[jjnewStateCnt++] = 363;
                  break;
               case 363:
                  if ((0x10000000100000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 364;
                  break;
               case 364:
                  if ((0x2000000020L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 365;
                  break;
               case 365:
                  if ((0x100000001000000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 366;
                  break;
               // Kind 82 takes twenty-four codes, through states 344 to 366. It is recorded at
               // position 23, replacing the shorter kind 81 match by the longest-match rule.
               case 366:
                  if ((0x10000000100000L & l) != 0L && kind > 82)
                     kind = 82;
                  break;
               case 367:
                  if ((0x8000000080000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 368;
                  break;
               case 368:
                  if ((0x800000008000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 369;
                  break;
               case 369:
                  if ((0x400000004000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 370;
                  break;
               case 370:
                  if (curChar == 95)
                     jjstateSet[jjnewStateCnt++] = 371;
                  break;
               case 371:
                  if ((0x10000000100000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 372;
                  break;
               case 372:
                  if ((0x800000008000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 373;
                  break;
               case 373:
                  if (curChar == 95)
                     jjstateSet[jjnewStateCnt++] = 374;
                  break;
               case 374:
                  if ((0x4000000040000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 375;
                  break;
               case 375:
                  if ((0x2000000020L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 376;
                  break;
               case 376:
                  if ((0x800000008L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 377;
                  break;
               case 377:
                  if ((0x800000008000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 378;
                  break;
               case 378:
                  if ((0x4000000040000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 379;
                  break;
               // Kind 83 takes fourteen codes, through states 367 to 379. States 380 to 392 repeat
               // these masks, so the match may continue to kind 84.
               case 379:
                  if ((0x1000000010L & l) != 0L && kind > 83)
                     kind = 83;
                  break;
               case 380:
                  if ((0x8000000080000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 381;
                  break;
               case 381:
                  if ((0x800000008000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 382;
                  break;
               case 382:
                  if ((0x400000004000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 383;
                  break;
               case 383:
                  if (curChar == 95)
                     jjstateSet[jjnewStateCnt++] = 384;
                  break;
               case 384:
                  if ((0x10000000100000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 385;
                  break;
               case 385:
                  if ((0x800000008000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 386;
                  break;
               case 386:
                  if (curChar == 95)
                     jjstateSet[jjnewStateCnt++] = 387;
                  break;
               case 387:
                  if ((0x4000000040000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 388;
                  break;
               case 388:
                  if ((0x2000000020L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 389;
                  break;
               case 389:
                  if ((0x800000008L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 390;
                  break;
               case 390:
                  if ((0x800000008000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 391;
                  break;
               case 391:
                  if ((0x4000000040000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 392;
                  break;
               case 392:
                  if ((0x1000000010L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 393;
                  break;
               case 393:
                  if ((0x8000000080000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 394;
                  break;
               case 394:
                  if ((0x2000000020L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 395;
                  break;
               // Kind 84 takes seventeen codes, through states 380 to 395, and replaces kind 83
               // when the extra codes follow.
               case 395:
                  if ((0x10000000100000L & l) != 0L && kind > 84)
                     kind = 84;
                  break;
               case 396:
                  if ((0x8000000080000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 397;
                  break;
               case 397:
                  if ((0x800000008000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 398;
                  break;
               case 398:
                  if ((0x400000004000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 399;
                  break;
               case 399:
                  if (curChar == 95)
                     jjstateSet[jjnewStateCnt++] = 400;
                  break;
               case 400:
                  if ((0x2000000020L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 401;
                  break;
               case 401:
                  if ((0x200000002L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 402;
                  break;
               case 402:
                  if ((0x800000008L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 403;
                  break;
               // Kind 93 takes nine codes, through states 396 to 403.
               case 403:
                  if ((0x10000000100L & l) != 0L && kind > 93)
                     kind = 93;
                  break;
               case 404:
                  if ((0x8000000080000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 405;
                  break;
               case 405:
                  if ((0x800000008000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 406;
                  break;
               case 406:
                  if ((0x400000004000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 407;
                  break;
               case 407:
                  if (curChar == 95)
                     jjstateSet[jjnewStateCnt++] = 408;
                  break;
               case 408:
                  if ((0x10000000100000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 409;
                  break;
               case 409:
                  if ((0x200000002000000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 410;
                  break;
               case 410:
                  if ((0x1000000010000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 411;
                  break;
               case 411:
                  if ((0x2000000020L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 412;
                  break;
               case 412:
                  if ((0x800000008000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 413;
                  break;
               // Kind 94 takes eleven codes, through states 404 to 413.
               case 413:
                  if ((0x4000000040L & l) != 0L && kind > 94)
                     kind = 94;
                  break;
               case 414:
                  if ((0x100000001000L & l) != 0L)
                     jjAddStates(13, 14);
                  break;
               case 415:
                  if ((0x2000000020L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 416;
                  break;
               case 416:
                  if ((0x4000000040L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 417;
                  break;
               // Kind 36 takes four codes: 76 or 108, then states 415 to 417.
               case 417:
                  if ((0x10000000100000L & l) != 0L && kind > 36)
                     kind = 36;
                  break;
               case 418:
                  if ((0x200000002L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 419;
                  break;
               case 419:
                  if ((0x10000000100000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 420;
                  break;
               case 420:
                  if ((0x2000000020L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 421;
                  break;
               case 421:
                  if ((0x4000000040000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 422;
                  break;
               case 422:
                  if ((0x200000002L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 423;
                  break;
               // Kind 74 takes seven codes, through states 418 to 423.
               case 423:
                  if ((0x100000001000L & l) != 0L && kind > 74)
                     kind = 74;
                  break;
               case 424:
                  if ((0x400000004000L & l) != 0L)
                     jjAddStates(10, 12);
                  break;
               case 425:
                  if ((0x200000002L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 426;
                  break;
               case 426:
                  if ((0x10000000100000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 427;
                  break;
               case 427:
                  if ((0x20000000200000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 428;
                  break;
               case 428:
                  if ((0x4000000040000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 429;
                  break;
               case 429:
                  if ((0x200000002L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 430;
                  break;
               // Kind 38 takes seven codes: 78 or 110, then states 425 to 430.
               case 430:
                  if ((0x100000001000L & l) != 0L && kind > 38)
                     kind = 38;
                  break;
               case 431:
                  if ((0x800000008000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 432;
                  break;
               // Kind 53 takes three codes, through states 431 and 432.
               case 432:
                  if ((0x10000000100000L & l) != 0L && kind > 53)
                     kind = 53;
                  break;
               case 433:
                  if ((0x20000000200000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 434;
                  break;
               case 434:
                  if ((0x100000001000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 435;
                  break;
               // Kind 86 takes four codes, through states 433 to 435.
               case 435:
                  if ((0x100000001000L & l) != 0L && kind > 86)
                     kind = 86;
                  break;
               case 436:
                  if ((0x10000000100000L & l) != 0L)
                     jjAddStates(4, 9);
                  break;
               case 437:
                  if ((0x4000000040000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 438;
                  break;
               case 438:
                  if ((0x20000000200000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 439;
                  break;
               // Kind 47 takes four codes: 84 or 116, then states 437 to 439.
               case 439:
                  if ((0x2000000020L & l) != 0L && kind > 47)
                     kind = 47;
                  break;
               case 440:
                  if ((0x800000008000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 441;
                  break;
               case 441:
                  if ((0x8000000080L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 442;
                  break;
               case 442:
                  if ((0x200000002L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 443;
                  break;
               case 443:
                  if ((0x20000000200000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 444;
                  break;
               case 444:
                  if ((0x8000000080L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 445;
                  break;
               // Kind 67 takes seven codes, through states 440 to 445.
               case 445:
                  if ((0x2000000020L & l) != 0L && kind > 67)
                     kind = 67;
                  break;
               case 446:
                  if ((0x4000000040000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 447;
                  break;
               case 447:
                  if ((0x20000000200000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 448;
                  break;
               case 448:
                  if ((0x400000004000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 449;
                  break;
               // Kind 68 takes five codes, through states 446 to 449.
               case 449:
                  if ((0x800000008L & l) != 0L && kind > 68)
                     kind = 68;
                  break;
               case 450:
                  if ((0x800000008000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 451;
                  break;
               case 451:
                  if ((0x200000002L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 452;
                  break;
               case 452:
                  if ((0x8000000080000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 453;
                  break;
               case 453:
                  if ((0x800000008L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 454;
                  break;
               case 454:
                  if ((0x20000000200L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 455;
                  break;
               // Kind 69 takes seven codes, through states 450 to 455.
               case 455:
                  if ((0x20000000200L & l) != 0L && kind > 69)
                     kind = 69;
                  break;
               case 456:
                  if ((0x800000008000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 457;
                  break;
               case 457:
                  if ((0x8000000080000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 458;
                  break;
               case 458:
                  if ((0x10000000100000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 459;
                  break;
               case 459:
                  if ((0x4000000040000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 460;
                  break;
               case 460:
                  if ((0x20000000200L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 461;
                  break;
               case 461:
                  if ((0x400000004000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 462;
                  break;
               // Kind 71 takes eight codes, through states 456 to 462.
               case 462:
                  if ((0x8000000080L & l) != 0L && kind > 71)
                     kind = 71;
                  break;
               case 463:
                  if ((0x2000000020L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 464;
                  break;
               case 464:
                  if ((0x100000001000000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 465;
                  break;
               case 465:
                  if ((0x10000000100000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 466;
                  break;
               case 466:
                  if ((0x200000002L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 467;
                  break;
               case 467:
                  if ((0x4000000040000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 468;
                  break;
               case 468:
                  if ((0x2000000020L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 469;
                  break;
               case 469:
                  if ((0x200000002L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 470;
                  break;
               case 470:
                  if (curChar == 95)
                     jjstateSet[jjnewStateCnt++] = 471;
                  break;
               case 471:
                  if ((0x10000000100000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 472;
                  break;
               case 472:
                  if ((0x800000008000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 473;
                  break;
               case 473:
                  if (curChar == 95)
                     jjstateSet[jjnewStateCnt++] = 474;
                  break;
               case 474:
                  if ((0x4000000040000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 475;
                  break;
               case 475:
                  if ((0x2000000020L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 476;
                  break;
               case 476:
                  if ((0x800000008L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 477;
                  break;
               case 477:
                  if ((0x800000008000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 478;
                  break;
               case 478:
                  if ((0x4000000040000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 479;
                  break;
               case 479:
                  if ((0x1000000010L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 480;
                  break;
               case 480:
                  if ((0x8000000080000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 481;
                  break;
               case 481:
                  if ((0x2000000020L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 482;
                  break;
               // Kind 85 takes twenty-one codes, through states 463 to 482, with direct 95 tests
               // at states 470 and 473. It is recorded at position 20.
               case 482:
                  if ((0x10000000100000L & l) != 0L && kind > 85)
                     kind = 85;
                  break;
               case 483:
                  if ((0x10000000100L & l) != 0L)
                     jjAddStates(2, 3);
                  break;
               case 484:
                  if ((0x10000000100000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 485;
                  break;
               case 485:
                  if ((0x10000000100000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 486;
                  break;
               case 486:
                  if ((0x1000000010000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 487;
                  break;
               case 487:
                  if ((0x8000000080L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 488;
                  break;
               case 488:
                  if ((0x2000000020L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 489;
                  break;
               // Kind 95 takes seven codes: 72 or 104 in state 3, then one code each in states 484
               // to 489.
               case 489:
                  if ((0x10000000100000L & l) != 0L && kind > 95)
                     kind = 95;
                  break;
               case 490:
                  if ((0x10000000100000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 491;
                  break;
               case 491:
                  if ((0x10000000100000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 492;
                  break;
               case 492:
                  if ((0x1000000010000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 493;
                  break;
               case 493:
                  if ((0x1000000010000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 494;
                  break;
               case 494:
                  if ((0x800000008000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 495;
                  break;
               case 495:
                  if ((0x8000000080000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 496;
                  break;
               // Kind 96 takes eight codes, through states 490 to 496. Its first two tests after
               // state 3 use the same mask as kind 95's.
               case 496:
                  if ((0x10000000100000L & l) != 0L && kind > 96)
                     kind = 96;
                  break;
               default : break;
            }
         } while(i != startsAt);
      }
      else
      {
         // Codes from 128 up are split into high and low bytes. i1 and l1 address the high byte in
         // jjbitVec0, and i2 and l2 address the low byte in jjbitVec2, as jjCanMove_0 expects.
         int hiByte = (int)(curChar >> 8);
         int i1 = hiByte >> 6;
         long l1 = 1L << (hiByte & 077);
         int i2 = (curChar & 0xff) >> 6;
         long l2 = 1L << (curChar & 077);
         do
         {
            // Only the open-ended runs (states 1, 11, 497, 14, 18 and 21) test anything here.
            // Every chain state, and the kind 14, 102 and 103 runs, ends on a code of 128 or
            // above.
            switch(jjstateSet[--i])
            {
               case 1:
                  if (jjCanMove_0(hiByte, i1, i2, l1, l2))
                     jjAddStates(75, 76);
                  break;
               case 11:
               case 497:
                  if (jjCanMove_0(hiByte, i1, i2, l1, l2))
                     jjCheckNAddTwoStates(11, 12);
                  break;
               case 14:
                  if (jjCanMove_0(hiByte, i1, i2, l1, l2))
                     jjAddStates(77, 78);
                  break;
               case 18:
                  if (jjCanMove_0(hiByte, i1, i2, l1, l2))
                     jjAddStates(79, 80);
                  break;
               case 21:
                  if (jjCanMove_0(hiByte, i1, i2, l1, l2))
                     jjAddStates(0, 1);
                  break;
               default : break;
            }
         } while(i != startsAt);
      }
      // At least one state accepted this round, so the match now ends at curPos and replaces any
      // shorter one. kind is reset for the next round.
      if (kind != 0x7fffffff)
      {
         jjmatchedKind = kind;
         jjmatchedPos = curPos;
         kind = 0x7fffffff;
      }
      ++curPos;
      // Swaps the halves: i becomes the end of the states just added, jjnewStateCnt takes the old
      // startsAt, and startsAt becomes 497 minus that, so the halves alternate between 0 and 497.
      // If i equals the new startsAt, no state was added, and the count of characters read is
      // returned.
      if ((i = jjnewStateCnt) == (startsAt = 497 - (jjnewStateCnt = startsAt)))
         return curPos;
      // End of input ends scanning with whatever match was recorded.
      try { curChar = input_stream.readChar(); }
      catch(java.io.IOException e) { return curPos; }
   }
}
/**
 * Lists of states that jjAddStates pushes by index range. Entries 0 and 1 are the bracketed-run
 * states 21 and 22, and entries 2 to 74 are the chain heads grouped by first code. Entries 75 to
 * 80 are the paired states of the open-ended runs: 1 and 2, 14 and 15, 18 and 19.
 */
static final int[] jjnextStates = {
   21, 22, 484, 490, 437, 440, 446, 450, 456, 463, 425, 431, 433, 415, 418, 282, 
   285, 300, 316, 326, 344, 367, 380, 396, 404, 271, 274, 277, 261, 266, 252, 256, 
   219, 224, 227, 231, 238, 239, 246, 210, 215, 201, 206, 185, 190, 192, 163, 164, 
   171, 181, 152, 156, 160, 161, 112, 113, 115, 120, 122, 124, 138, 142, 86, 91, 
   95, 102, 108, 39, 42, 46, 51, 58, 65, 69, 79, 1, 2, 14, 15, 18, 
   19, 
};
/**
 * Tells whether a code of 128 or more may continue an open-ended run. High byte 0 is looked up by
 * low byte in jjbitVec2, and any other high byte in jjbitVec0. With these tables every code from
 * 128 up passes: 233, for example, has high byte 0 and low-byte word 3, which is full.
 */
private static final boolean jjCanMove_0(int hiByte, int i1, int i2, long l1, long l2)
{
   switch(hiByte)
   {
      case 0:
         return ((jjbitVec2[i2] & l2) != 0L);
      default : 
         if ((jjbitVec0[i1] & l1) != 0L)
            return true;
         return false;
   }
}
/**
 * Holds the fixed image for each kind, or null where the text varies. jjFillToken uses a non-null
 * entry as the token image instead of reading the stream. Entry 0 serves the end-of-input token,
 * and the other non-null entries are the kinds finished in the jjMoveStringLiteralDfa methods,
 * such as index 7 for code 40.
 */
public static final String[] jjstrLiteralImages = {
"", null, null, null, null, null, "\73", "\50", "\51", "\55\76", "\55\76\76", 
"\43\76", "\43\76\76", "\75", 
null, null, null, null, null, null, null, null, null, null, 
null, null, null, null, null, null, null, null, null, null, 
null, null, null, null, null, null, null, null, null, null, 
null, null, null, null, 
"\77", null, null, null, null, null, null, "\52", "\45", "\57", null, null, 
"\56", null, "\42", 
null, null, null, null, null, null, null, null, null, null, 
null, null, null, null, null, null, null, null, null, null, 
null, null, null, null, null, null, null, null, null, null, 
null, null, null, null, null, null, null, null, null, null, 
null, null, null, null, null, null, 
"\54", "\74", "\76", "\74\75", "\76\75", "\74\76", "\100\76", "\74\100", "\53", "\55", 
"\72\72", };
/**
 * Builds the Token for jjmatchedKind. The image comes from jjstrLiteralImages, or from the
 * stream's text since BeginToken when that entry is null. Begin and end line and column come from
 * the stream, so this must run after the backup and before the next BeginToken.
 */
protected static Token jjFillToken()
{
   final Token t;
   final String curTokenImage;
   final int beginLine;
   final int endLine;
   final int beginColumn;
   final int endColumn;
   // A kind-0 end-of-input call reaches here with jjmatchedKind 0, so entry 0 supplies its image.
   String im = jjstrLiteralImages[jjmatchedKind];
   curTokenImage = (im == null) ? input_stream.GetImage() : im;
   beginLine = input_stream.getBeginLine();
   beginColumn = input_stream.getBeginColumn();
   endLine = input_stream.getEndLine();
   endColumn = input_stream.getEndColumn();
   t = Token.newToken(jjmatchedKind, curTokenImage);

   t.beginLine = beginLine;
   t.endLine = endLine;
   t.beginColumn = beginColumn;
   t.endColumn = endColumn;

   return t;
}
/**
 * Only lexical state 0 exists. SwitchTo and ReInit both leave curLexState at 0, and it is passed
 * to TokenMgrError on failure.
 */
static int curLexState = 0;
static int defaultLexState = 0;
/**
 * Write index into jjstateSet for the states of the next round; jjMoveNfa_0 toggles it between 0
 * and 497.
 */
static int jjnewStateCnt;
/**
 * Stamp of the current round, compared against jjrounds by jjCheckNAdd.
 */
static int jjround;
/**
 * Index, from the token start, of the last character of the best match so far; getNextToken uses
 * it to compute the backup.
 */
static int jjmatchedPos;
/**
 * Kind of the best match so far; 0x7fffffff means neither matcher accepted anything.
 */
static int jjmatchedKind;
/**
 * Returns the next token, looping past whitespace and past matches whose kind is not marked in
 * jjtoToken. Each pass marks a token start, runs the fixed-image matcher and the state machine,
 * and backs the stream up to just after the longest match. It then returns that match as a token
 * or starts again. At end of input it returns a kind-0 token, and input that matches no kind
 * raises TokenMgrError.
 */
public static Token getNextToken() 
{
  Token matchedToken;
  int curPos = 0;

  EOFLoop :
  for (;;)
  {   
   try   
   {     
      // BeginToken marks where the token image starts. If it fails, input is exhausted, and a
      // kind-0 token with jjmatchedPos -1 is returned.
      curChar = input_stream.BeginToken();
   }     
   catch(Exception e) 
   {
      jjmatchedKind = 0;
      jjmatchedPos = -1;
      matchedToken = jjFillToken();
      return matchedToken;
   }

   // The loop restarts the token at each following character while curChar is 9, 10, 13 or 32, the
   // bits of 0x100002600. The curChar <= 32 test is needed because Java shifts by curChar mod 64:
   // 1L << 73 equals 1L << 9. An IOException while skipping restarts the outer loop.
   try { input_stream.backup(0);
      while (curChar <= 32 && (0x100002600L & (1L << curChar)) != 0L)
         curChar = input_stream.BeginToken();
   }
   catch (java.io.IOException e1) { continue EOFLoop; }
   // Reset before matching so that 0x7fffffff afterwards shows that no kind was found.
   jjmatchedKind = 0x7fffffff;
   jjmatchedPos = 0;
   curPos = jjMoveStringLiteralDfa0_0();
   if (jjmatchedKind != 0x7fffffff)
   {
      // curPos counts characters read and jjmatchedPos + 1 is the match length; the difference is
      // pushed back. For example, 60 followed by 65 reads 2 characters, matches 1 as kind 110, and
      // backs up 1.
      if (jjmatchedPos + 1 < curPos)
         input_stream.backup(curPos - jjmatchedPos - 1);
      // Kind k is tested at bit k & 63 of word k >> 6. Kinds with a clear bit, such as kind 5, are
      // discarded and scanning starts again after them.
      if ((jjtoToken[jjmatchedKind >> 6] & (1L << (jjmatchedKind & 077))) != 0L)
      {
         matchedToken = jjFillToken();
         return matchedToken;
      }
      else
      {
	 continue EOFLoop;
      }
   }
   // No kind matched. The error is placed at the stream's end position and carries the text read
   // since the token start.
   int error_line = input_stream.getEndLine();
   int error_column = input_stream.getEndColumn();
   String error_after = null;
   boolean EOFSeen = false;
   // Peeks one character to learn whether input has ended, then steps back over it.
   try { input_stream.readChar(); input_stream.backup(1); }
   catch (java.io.IOException e1) {
      EOFSeen = true;
      // With nothing after the failing character, the reported position moves past it: to column 0
      // of the next line for a line break, else one column right. The text is left empty when at
      // most one character was read.
      error_after = curPos <= 1 ? "" : input_stream.GetImage();
      if (curChar == '\n' || curChar == '\r') {
         error_line++;
         error_column = 0;
      }
      else
         error_column++;
   }
   if (!EOFSeen) {
      // Input continues, so the stream steps back one more character before the image is taken.
      input_stream.backup(1);
      error_after = curPos <= 1 ? "" : input_stream.GetImage();
   }
   // The error carries EOFSeen, the lexical state, the computed line and column, the text before
   // the failure and the failing curChar.
   throw new TokenMgrError(EOFSeen, curLexState, error_line, error_column, error_after, curChar, 0);
  }
}

/**
 * Adds state to the next round unless it was already added in this round, which is tracked by
 * stamping jjrounds[state] with jjround. This stops looping states such as 24 or 11 from being
 * queued once for each path that reaches them.
 */
private static void jjCheckNAdd(int state)
{
   if (jjrounds[state] != jjround)
   {
      jjstateSet[jjnewStateCnt++] = state;
      jjrounds[state] = jjround;
   }
}
/**
 * Pushes jjnextStates[start] through jjnextStates[end] inclusive, without the duplicate check.
 * start must not exceed end, because the loop stops only when start reaches end; every call here
 * passes a pair with start at or below end.
 */
private static void jjAddStates(int start, int end)
{
   do {
      jjstateSet[jjnewStateCnt++] = jjnextStates[start];
   } while (start++ != end);
}
/**
 * Queues two states with the duplicate check, typically a looping state and the state that accepts
 * after it, such as 11 and 12 or 6 and 7.
 */
private static void jjCheckNAddTwoStates(int state1, int state2)
{
   jjCheckNAdd(state1);
   jjCheckNAdd(state2);
}

    /**
     * Installs the stream into the static field shared by every instance. Construction therefore
     * fails while a stream is installed, and ReInit is the way to switch to another stream.
     */
    public SQLParserTokenManager(SimpleCharStream stream){
      if (input_stream != null)
        throw new TokenMgrError("ERROR: Second call to constructor of static lexer. You must use ReInit() to initialize the static variables.", TokenMgrError.STATIC_LEXER_ERROR);
    input_stream = stream;
  }
  /**
   * Unlike the one-argument constructor, this one goes through ReInit, so it replaces any
   * installed stream without the check. SwitchTo then accepts only lexical state 0.
   */
  public SQLParserTokenManager(SimpleCharStream stream, int lexState){
    ReInit(stream);
    SwitchTo(lexState);
  }

  /**
   * Points the lexer at a new stream, clears the match position and state counter, returns to
   * state 0 and resets the round stamps. Because all fields are static, this is what readies the
   * lexer for another input.
   */
  public static void ReInit(SimpleCharStream stream)
  {
    jjmatchedPos = jjnewStateCnt = 0;
    curLexState = defaultLexState;
    input_stream = stream;
    ReInitRounds();
  }
  /**
   * Sets every stamp to 0x80000000 and the counter to 0x80000001, so no state counts as already
   * added. The counter then has nearly the full int range to climb before the check in jjMoveNfa_0
   * calls this again.
   */
  private static void ReInitRounds()
  {
    int i;
    jjround = 0x80000001;
    for (i = 497; i-- > 0;)
      jjrounds[i] = 0x80000000;
  }
  public static void ReInit(SimpleCharStream stream, int lexState)
  {
    ReInit( stream);
    SwitchTo(lexState);
  }
  /**
   * Only lexical state 0 exists. Any other value throws TokenMgrError and leaves curLexState
   * unchanged.
   */
  public static void SwitchTo(int lexState)
  {
    if (lexState >= 1 || lexState < 0)
      throw new TokenMgrError("Error: Ignoring invalid lexical state : " + lexState + ". State unchanged.", TokenMgrError.INVALID_LEXICAL_STATE);
    else
      curLexState = lexState;
  }

public static final String[] lexStateNames = {
   "DEFAULT", 
};
/**
 * Bit k of word k >> 6 marks kind k as returned to the caller. Clear bits include kinds 1 to 5 and
 * 15 to 17 in word 0, and kinds 104 to 108 in word 1. Of these, only kind 5 is produced by the
 * matchers here.
 */
static final long[] jjtoToken = {
   0xfffffffffffc7fc1L, 0xffe0ffffffffffL, 
};
static final long[] jjtoSkip = {
   0x3eL, 0x0L, 
};
/**
 * Shared by all instances; a non-null value makes the one-argument constructor throw.
 */
protected static SimpleCharStream input_stream;
/**
 * Per-state round stamps for states 0 to 496. State 497 is only ever a start state and never
 * passes through jjCheckNAdd.
 */
private static final int[] jjrounds = new int[497];
/**
 * Two halves of 497 entries each: one holds the live states of the current round while the other
 * collects the next round's, and jjMoveNfa_0 swaps them every round.
 */
private static final int[] jjstateSet = new int[2 * 497];
/**
 * The character most recently read. Each matcher expects it to hold the character at the index it
 * is asked to examine next.
 */
protected static int curChar;
}
