/*
 * Checks a bounded-range integer priority queue and its max heap counterpart by what they return:
 * the queue's main output captured from standard out, a seeded run of 500 random weights with many
 * repeats polled back in sorted order, a range that starts below zero, and the heap's handling of
 * equal keys and of emptiness. Each test builds its own structures, so no state passes between
 * tests.
 */
package de.dfki.inquisition.collections.vanemdeboas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Random;

import org.junit.Test;

public class VanEmdeBoasPriorityQueueTest {

  @Test
  public void mainPrintsEntitiesLowestWeightFirst() {
    PrintStream stdout = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Standard out is swapped for an autoflushing buffer so that main's prints land in out. The
    // finally block restores it even if main throws; without that, later output would keep going
    // into this buffer.
    System.setOut(new PrintStream(out, true));
    try {
      VanEmdeBoasPriorityQueue.main(new String[0]);
    } finally {
      System.setOut(stdout);
    }
    // Collapsing every run of whitespace to one space makes the check pass whether main separates
    // the values with newlines or with spaces.
    assertEquals("0 167 500", out.toString().trim().replaceAll("\\s+", " "));
  }

  @Test
  public void pollsAllWeightsInOrderWithDuplicates() {
    VanEmdeBoasPriorityQueue<Integer> queue = new VanEmdeBoasPriorityQueue<Integer>(100, 300);
    List<Integer> lWeights = new ArrayList<Integer>();
    // Seed 7 makes the run repeatable. 500 draws from 300 possible values guarantee repeats, so
    // polling must give back every copy of a weight, not one copy per weight.
    Random random = new Random(7);
    for (int i = 0; i < 500; i++) {
      int iWeight = 100 + random.nextInt(300);
      lWeights.add(iWeight);
      queue.offer(iWeight, iWeight);
      assertEquals(i + 1, queue.size());
    }
    // The sorted list is the exact order that poll must follow. Because each entity equals its
    // weight, both fields can be checked against the same list.
    Collections.sort(lWeights);
    assertEquals(lWeights.get(0).intValue(), queue.peek().weight);
    for (int i = 0; i < lWeights.size(); i++) {
      VEBWeightedEntity<Integer> polled = queue.poll();
      assertEquals(lWeights.get(i).intValue(), polled.weight);
      assertEquals(lWeights.get(i), polled.entity);
      assertEquals(lWeights.size() - i - 1, queue.size());
    }
    // Once the queue is drained, all three accessors report emptiness with null rather than
    // throwing, unlike the heap below.
    assertNull(queue.poll());
    assertNull(queue.peek());
    assertNull(queue.pollRaw());

    // With a lower bound of -10, the weight -10 is offered after 9 but must still come out first.
    VanEmdeBoasPriorityQueue<String> negativeStart = new VanEmdeBoasPriorityQueue<String>(-10, 20);
    negativeStart.offer(9, "9");
    negativeStart.offer(-10, "-10");
    assertEquals("-10", negativeStart.pollRaw());
    assertEquals("9", negativeStart.pollRaw());
  }

  @Test
  public void heapKeepsDuplicatesAndThrowsWhenEmpty() {
    // The heap gives back the largest key first, and each of the two inserts of 9 must come back
    // on its own.
    VanEmdeBoasHeap heap = new VanEmdeBoasHeap(0, 10);
    heap.insert(3);
    heap.insert(9);
    heap.insert(9);
    assertEquals(9, heap.extractMax());
    assertEquals(9, heap.extractMax());
    assertEquals(3, heap.findMax());
    assertEquals(3, heap.extractMax());
    // On an empty heap both findMax and extractMax throw NoSuchElementException; fail() runs only
    // if no exception came.
    try {
      heap.findMax();
      fail();
    } catch (NoSuchElementException e) {
    }
    try {
      heap.extractMax();
      fail();
    } catch (NoSuchElementException e) {
    }
  }
}
