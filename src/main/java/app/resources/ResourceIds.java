package app.resources;

/**
 * Styleable attribute id arrays and the indices of attributes within them.
 */
public final class ResourceIds {
  /**
   * Every array here lists ids in ascending numeric order, so the 0x0101… ids always come before
   * the 0x7f04… ids. An attribute's position in its array is the index it is read back at.
   * Inserting or removing an id therefore shifts every later position, and each index constant
   * below that points past that spot has to move with it. The decimal value and its hex comment
   * must stay equal; for example, 2130968650 is 0x7f04004a. This array has 29 ids, so indices 0 to
   * 28 are valid.
   */
  public static final int[] a = {
    2130968650 /* 0x7f04004a */,
    2130968657 /* 0x7f040051 */,
    2130968658 /* 0x7f040052 */,
    2130968851 /* 0x7f040113 */,
    2130968852 /* 0x7f040114 */,
    2130968853 /* 0x7f040115 */,
    2130968854 /* 0x7f040116 */,
    2130968855 /* 0x7f040117 */,
    2130968856 /* 0x7f040118 */,
    2130968900 /* 0x7f040144 */,
    2130968921 /* 0x7f040159 */,
    2130968922 /* 0x7f04015a */,
    2130968951 /* 0x7f040177 */,
    2130969203 /* 0x7f040273 */,
    2130969209 /* 0x7f040279 */,
    2130969215 /* 0x7f04027f */,
    2130969216 /* 0x7f040280 */,
    2130969219 /* 0x7f040283 */,
    2130969237 /* 0x7f040295 */,
    2130969250 /* 0x7f0402a2 */,
    2130969376 /* 0x7f040320 */,
    2130969473 /* 0x7f040381 */,
    2130969526 /* 0x7f0403b6 */,
    2130969534 /* 0x7f0403be */,
    2130969535 /* 0x7f0403bf */,
    2130969661 /* 0x7f04043d */,
    2130969664 /* 0x7f040440 */,
    2130969765 /* 0x7f0404a5 */,
    2130969776 /* 0x7f0404b0 */
  };
  /**
   * Holds one id, so 0 is its only valid index. The same id is also the first entry of H1 and of
   * s2.
   */
  public static final int[] b = {
    16842931 /* 0x010100b3 */
  };
  /**
   * Holds one id, at index 0. The same id sits at index 0 of m0 and at index 3 of A6, which shows
   * that an index only means something relative to its own array.
   */
  public static final int[] c = {
    16843071 /* 0x0101013f */
  };
  /**
   * Empty array. It asks for no attributes, and no index constant can address it because every
   * index is at least 0 and the length is 0.
   */
  public static final int[] d = {

  };
  /**
   * Six ids. Five of them also appear in a, but at other positions. For example, 0x7f040273 is at
   * index 3 here and index 13 in a.
   */
  public static final int[] e = {
    2130968650 /* 0x7f04004a */,
    2130968657 /* 0x7f040051 */,
    2130968799 /* 0x7f0400df */,
    2130969203 /* 0x7f040273 */,
    2130969664 /* 0x7f040440 */,
    2130969776 /* 0x7f0404b0 */
  };
  public static final int[] f = {
    2130968973 /* 0x7f04018d */,
    2130969238 /* 0x7f040296 */
  };
  /**
   * Eight ids: one 0x0101… id followed by seven 0x7f04… ids, so valid indices are 0 to 7.
   */
  public static final int[] g = {
    16842994 /* 0x010100f2 */,
    2130968711 /* 0x7f040087 */,
    2130968712 /* 0x7f040088 */,
    2130969364 /* 0x7f040314 */,
    2130969365 /* 0x7f040315 */,
    2130969469 /* 0x7f04037d */,
    2130969612 /* 0x7f04040c */,
    2130969615 /* 0x7f04040f */
  };
  /**
   * Same six ids in the same order as r4. The two arrays are separate objects, so an edit to one
   * does not carry over to the other. Indices 0 to 5 give the same attribute in both only while
   * their contents match.
   */
  public static final int[] h = {
    16843036 /* 0x0101011c */,
    16843156 /* 0x01010194 */,
    16843157 /* 0x01010195 */,
    16843158 /* 0x01010196 */,
    16843532 /* 0x0101030c */,
    16843533 /* 0x0101030d */
  };
  /**
   * Two ids. 0x01010199 is at index 1 here but at index 0 in j, so an index constant written for
   * one array cannot be reused for the other.
   */
  public static final int[] i = {
    16842960 /* 0x010100d0 */,
    16843161 /* 0x01010199 */
  };
  /**
   * Four ids, starting with the 0x01010199 that also ends i.
   */
  public static final int[] j = {
    16843161 /* 0x01010199 */,
    16843849 /* 0x01010449 */,
    16843850 /* 0x0101044a */,
    16843851 /* 0x0101044b */
  };
  /**
   * Eight ids. 0x7f040177, at index 3 here, is one of the most shared ids in this class. It also
   * appears in a, K, L, J1, N1, y2, H3 and h4, each time at its own position.
   */
  public static final int[] k = {
    16842964 /* 0x010100d4 */,
    16843919 /* 0x0101048f */,
    16844096 /* 0x01010540 */,
    2130968951 /* 0x7f040177 */,
    2130968974 /* 0x7f04018e */,
    2130969353 /* 0x7f040309 */,
    2130969354 /* 0x7f04030a */,
    2130969655 /* 0x7f040437 */
  };
  public static final int[] t = {
    2130969649 /* 0x7f040431 */,
    2130969650 /* 0x7f040432 */,
    2130969652 /* 0x7f040434 */,
    2130969653 /* 0x7f040435 */
  };
  public static final int[] u = {
    2130969349 /* 0x7f040305 */,
    2130969350 /* 0x7f040306 */
  };
  public static final int[] x = {
    16843033 /* 0x01010119 */,
    2130969639 /* 0x7f040427 */,
    2130969763 /* 0x7f0404a3 */,
    2130969764 /* 0x7f0404a4 */
  };
  public static final int[] y = {
    16843074 /* 0x01010142 */,
    2130969760 /* 0x7f0404a0 */,
    2130969761 /* 0x7f0404a1 */,
    2130969762 /* 0x7f0404a2 */
  };
  /**
   * Seven ids, all 0x0101… values, so indices 0 to 6 are valid.
   */
  public static final int[] z = {
    16842804 /* 0x01010034 */,
    16843117 /* 0x0101016d */,
    16843118 /* 0x0101016e */,
    16843119 /* 0x0101016f */,
    16843120 /* 0x01010170 */,
    16843666 /* 0x01010392 */,
    16843667 /* 0x01010393 */
  };
  /**
   * Single id, so 0 is its only valid index.
   */
  public static final int[] l0 = {
    2130968626 /* 0x7f040032 */
  };
  /**
   * Thirteen ids: two 0x0101… ids, then eleven 0x7f04… ids at indices 2 to 12.
   */
  public static final int[] m0 = {
    16843071 /* 0x0101013f */,
    16843072 /* 0x01010140 */,
    2130968725 /* 0x7f040095 */,
    2130968726 /* 0x7f040096 */,
    2130968727 /* 0x7f040097 */,
    2130968729 /* 0x7f040099 */,
    2130968730 /* 0x7f04009a */,
    2130968731 /* 0x7f04009b */,
    2130968857 /* 0x7f040119 */,
    2130968858 /* 0x7f04011a */,
    2130968859 /* 0x7f04011b */,
    2130968860 /* 0x7f04011c */,
    2130968861 /* 0x7f04011d */
  };
  /**
   * 41 ids, so indices 0 to 40 are valid. An index constant of 0x28 (40) is the last one this
   * array can take.
   */
  public static final int[] n0 = {
    16842804 /* 0x01010034 */,
    16842904 /* 0x01010098 */,
    16842923 /* 0x010100ab */,
    16843039 /* 0x0101011f */,
    16843087 /* 0x0101014f */,
    16843237 /* 0x010101e5 */,
    2130968751 /* 0x7f0400af */,
    2130968752 /* 0x7f0400b0 */,
    2130968753 /* 0x7f0400b1 */,
    2130968754 /* 0x7f0400b2 */,
    2130968756 /* 0x7f0400b4 */,
    2130968757 /* 0x7f0400b5 */,
    2130968758 /* 0x7f0400b6 */,
    2130968760 /* 0x7f0400b8 */,
    2130968761 /* 0x7f0400b9 */,
    2130968762 /* 0x7f0400ba */,
    2130968763 /* 0x7f0400bb */,
    2130968764 /* 0x7f0400bc */,
    2130968765 /* 0x7f0400bd */,
    2130968766 /* 0x7f0400be */,
    2130968771 /* 0x7f0400c3 */,
    2130968772 /* 0x7f0400c4 */,
    2130968773 /* 0x7f0400c5 */,
    2130968775 /* 0x7f0400c7 */,
    2130968792 /* 0x7f0400d8 */,
    2130968793 /* 0x7f0400d9 */,
    2130968794 /* 0x7f0400da */,
    2130968795 /* 0x7f0400db */,
    2130968796 /* 0x7f0400dc */,
    2130968797 /* 0x7f0400dd */,
    2130968798 /* 0x7f0400de */,
    2130968963 /* 0x7f040183 */,
    2130969208 /* 0x7f040278 */,
    2130969220 /* 0x7f040284 */,
    2130969224 /* 0x7f040288 */,
    2130969571 /* 0x7f0403e3 */,
    2130969600 /* 0x7f040400 */,
    2130969603 /* 0x7f040403 */,
    2130969609 /* 0x7f040409 */,
    2130969734 /* 0x7f040486 */,
    2130969743 /* 0x7f04048f */
  };
  /**
   * 22 ids. The first one, 0x01010034, is also the first entry of z, A3, A6 and v6, so it sits at
   * index 0 in all of them.
   */
  public static final int[] A = {
    16842804 /* 0x01010034 */,
    2130968644 /* 0x7f040044 */,
    2130968645 /* 0x7f040045 */,
    2130968646 /* 0x7f040046 */,
    2130968647 /* 0x7f040047 */,
    2130968648 /* 0x7f040048 */,
    2130968934 /* 0x7f040166 */,
    2130968935 /* 0x7f040167 */,
    2130968936 /* 0x7f040168 */,
    2130968937 /* 0x7f040169 */,
    2130968939 /* 0x7f04016b */,
    2130968940 /* 0x7f04016c */,
    2130968941 /* 0x7f04016d */,
    2130968942 /* 0x7f04016e */,
    2130968954 /* 0x7f04017a */,
    2130969003 /* 0x7f0401ab */,
    2130969025 /* 0x7f0401c1 */,
    2130969034 /* 0x7f0401ca */,
    2130969274 /* 0x7f0402ba */,
    2130969356 /* 0x7f04030c */,
    2130969704 /* 0x7f040468 */,
    2130969738 /* 0x7f04048a */
  };
  /**
   * 127 ids, the longest array here, so indices 0 to 126 are valid. It and m5 are the only arrays
   * long enough for any index constant of 0x29 (41) or more.
   */
  public static final int[] B = {
    16842839 /* 0x01010057 */,
    16842926 /* 0x010100ae */,
    2130968583 /* 0x7f040007 */,
    2130968584 /* 0x7f040008 */,
    2130968585 /* 0x7f040009 */,
    2130968586 /* 0x7f04000a */,
    2130968587 /* 0x7f04000b */,
    2130968588 /* 0x7f04000c */,
    2130968589 /* 0x7f04000d */,
    2130968590 /* 0x7f04000e */,
    2130968591 /* 0x7f04000f */,
    2130968592 /* 0x7f040010 */,
    2130968593 /* 0x7f040011 */,
    2130968594 /* 0x7f040012 */,
    2130968595 /* 0x7f040013 */,
    2130968597 /* 0x7f040015 */,
    2130968598 /* 0x7f040016 */,
    2130968599 /* 0x7f040017 */,
    2130968600 /* 0x7f040018 */,
    2130968601 /* 0x7f040019 */,
    2130968602 /* 0x7f04001a */,
    2130968603 /* 0x7f04001b */,
    2130968604 /* 0x7f04001c */,
    2130968605 /* 0x7f04001d */,
    2130968606 /* 0x7f04001e */,
    2130968607 /* 0x7f04001f */,
    2130968608 /* 0x7f040020 */,
    2130968609 /* 0x7f040021 */,
    2130968610 /* 0x7f040022 */,
    2130968611 /* 0x7f040023 */,
    2130968612 /* 0x7f040024 */,
    2130968613 /* 0x7f040025 */,
    2130968614 /* 0x7f040026 */,
    2130968615 /* 0x7f040027 */,
    2130968620 /* 0x7f04002c */,
    2130968622 /* 0x7f04002e */,
    2130968623 /* 0x7f04002f */,
    2130968624 /* 0x7f040030 */,
    2130968625 /* 0x7f040031 */,
    2130968643 /* 0x7f040043 */,
    2130968686 /* 0x7f04006e */,
    2130968704 /* 0x7f040080 */,
    2130968705 /* 0x7f040081 */,
    2130968706 /* 0x7f040082 */,
    2130968707 /* 0x7f040083 */,
    2130968708 /* 0x7f040084 */,
    2130968714 /* 0x7f04008a */,
    2130968715 /* 0x7f04008b */,
    2130968748 /* 0x7f0400ac */,
    2130968755 /* 0x7f0400b3 */,
    2130968805 /* 0x7f0400e5 */,
    2130968806 /* 0x7f0400e6 */,
    2130968807 /* 0x7f0400e7 */,
    2130968808 /* 0x7f0400e8 */,
    2130968809 /* 0x7f0400e9 */,
    2130968810 /* 0x7f0400ea */,
    2130968811 /* 0x7f0400eb */,
    2130968818 /* 0x7f0400f2 */,
    2130968819 /* 0x7f0400f3 */,
    2130968826 /* 0x7f0400fa */,
    2130968864 /* 0x7f040120 */,
    2130968918 /* 0x7f040156 */,
    2130968919 /* 0x7f040157 */,
    2130968920 /* 0x7f040158 */,
    2130968923 /* 0x7f04015b */,
    2130968925 /* 0x7f04015d */,
    2130968945 /* 0x7f040171 */,
    2130968946 /* 0x7f040172 */,
    2130968948 /* 0x7f040174 */,
    2130968949 /* 0x7f040175 */,
    2130968950 /* 0x7f040176 */,
    2130969215 /* 0x7f04027f */,
    2130969232 /* 0x7f040290 */,
    2130969360 /* 0x7f040310 */,
    2130969361 /* 0x7f040311 */,
    2130969362 /* 0x7f040312 */,
    2130969363 /* 0x7f040313 */,
    2130969366 /* 0x7f040316 */,
    2130969367 /* 0x7f040317 */,
    2130969368 /* 0x7f040318 */,
    2130969369 /* 0x7f040319 */,
    2130969370 /* 0x7f04031a */,
    2130969371 /* 0x7f04031b */,
    2130969372 /* 0x7f04031c */,
    2130969373 /* 0x7f04031d */,
    2130969374 /* 0x7f04031e */,
    2130969497 /* 0x7f040399 */,
    2130969498 /* 0x7f04039a */,
    2130969499 /* 0x7f04039b */,
    2130969525 /* 0x7f0403b5 */,
    2130969527 /* 0x7f0403b7 */,
    2130969553 /* 0x7f0403d1 */,
    2130969556 /* 0x7f0403d4 */,
    2130969557 /* 0x7f0403d5 */,
    2130969558 /* 0x7f0403d6 */,
    2130969589 /* 0x7f0403f5 */,
    2130969592 /* 0x7f0403f8 */,
    2130969593 /* 0x7f0403f9 */,
    2130969594 /* 0x7f0403fa */,
    2130969626 /* 0x7f04041a */,
    2130969627 /* 0x7f04041b */,
    2130969671 /* 0x7f040447 */,
    2130969715 /* 0x7f040473 */,
    2130969717 /* 0x7f040475 */,
    2130969718 /* 0x7f040476 */,
    2130969719 /* 0x7f040477 */,
    2130969721 /* 0x7f040479 */,
    2130969722 /* 0x7f04047a */,
    2130969723 /* 0x7f04047b */,
    2130969724 /* 0x7f04047c */,
    2130969732 /* 0x7f040484 */,
    2130969733 /* 0x7f040485 */,
    2130969778 /* 0x7f0404b2 */,
    2130969779 /* 0x7f0404b3 */,
    2130969780 /* 0x7f0404b4 */,
    2130969781 /* 0x7f0404b5 */,
    2130969823 /* 0x7f0404df */,
    2130969845 /* 0x7f0404f5 */,
    2130969846 /* 0x7f0404f6 */,
    2130969847 /* 0x7f0404f7 */,
    2130969848 /* 0x7f0404f8 */,
    2130969849 /* 0x7f0404f9 */,
    2130969850 /* 0x7f0404fa */,
    2130969851 /* 0x7f0404fb */,
    2130969852 /* 0x7f0404fc */,
    2130969853 /* 0x7f0404fd */,
    2130969854 /* 0x7f0404fe */
  };
  /**
   * Each constant below is a position within one of the arrays in this class, not an id. Several
   * constants share a value; for example, A0 and A5 are both 0x0d (13). Equal values name the same
   * attribute only when they index the same array. A constant is valid only for an array longer
   * than its value. u6 = 0x3d (61) needs at least 62 entries, which only B (127) and m5 (62) have.
   */
  public static final int A0 = 0x0000000d;
  public static final int A1 = 0x00000010;
  public static final int A2 = 0x00000001;
  public static final int A4 = 0x00000003;
  public static final int A5 = 0x0000000d;
  public static final int B0 = 0x0000000e;
  public static final int B2 = 0x00000002;
  public static final int B3 = 0x00000000;
  public static final int B4 = 0x00000004;
  public static final int B5 = 0x0000000e;
  public static final int C0 = 0x0000000f;
  public static final int C1 = 0x00000000;
  public static final int C2 = 0x00000003;
  public static final int C3 = 0x00000001;
  public static final int C4 = 0x00000005;
  public static final int C5 = 0x0000000f;
  public static final int D = 0x00000000;
  public static final int D0 = 0x00000010;
  public static final int D1 = 0x00000001;
  public static final int D2 = 0x00000004;
  public static final int D3 = 0x00000002;
  public static final int D4 = 0x00000006;
  public static final int D5 = 0x00000010;
  public static final int E = 0x00000001;
  public static final int E0 = 0x00000011;
  public static final int E2 = 0x00000005;
  public static final int E4 = 0x00000007;
  public static final int E5 = 0x00000011;
  public static final int F = 0x00000002;
  public static final int F0 = 0x00000012;
  public static final int F2 = 0x00000006;
  public static final int F4 = 0x00000008;
  public static final int F5 = 0x00000012;
  public static final int G = 0x00000003;
  public static final int G0 = 0x00000013;
  public static final int G2 = 0x00000007;
  public static final int G4 = 0x00000009;
  public static final int G5 = 0x00000013;
  public static final int H = 0x00000004;
  public static final int H0 = 0x00000014;
  public static final int H2 = 0x00000008;
  public static final int H4 = 0x0000000a;
  public static final int H5 = 0x00000014;
  public static final int I = 0x00000005;
  public static final int I0 = 0x00000015;
  public static final int I2 = 0x00000009;
  public static final int I4 = 0x0000000b;
  public static final int I5 = 0x00000015;
  public static final int J = 0x00000006;
  public static final int J0 = 0x00000016;
  public static final int J2 = 0x0000000a;
  public static final int J4 = 0x0000000c;
  public static final int J5 = 0x00000016;
  public static final int K0 = 0x00000017;
  public static final int K2 = 0x0000000b;
  public static final int K4 = 0x0000000d;
  public static final int K5 = 0x00000017;
  public static final int L0 = 0x00000018;
  public static final int L1 = 0x00000000;
  public static final int L2 = 0x0000000c;
  public static final int L4 = 0x0000000e;
  public static final int L5 = 0x00000018;
  public static final int M = 0x00000000;
  public static final int M0 = 0x00000019;
  public static final int M1 = 0x00000001;
  public static final int M2 = 0x0000000d;
  public static final int M4 = 0x0000000f;
  public static final int M5 = 0x00000019;
  public static final int N = 0x00000001;
  public static final int N0 = 0x0000001a;
  public static final int N2 = 0x0000000e;
  public static final int N4 = 0x00000010;
  public static final int N5 = 0x0000001a;
  public static final int O = 0x00000002;
  public static final int O0 = 0x0000001b;
  public static final int O1 = 0x00000000;
  public static final int O2 = 0x0000000f;
  public static final int O4 = 0x00000011;
  public static final int O5 = 0x0000001b;
  public static final int P = 0x00000003;
  public static final int P0 = 0x0000001c;
  public static final int P1 = 0x00000001;
  public static final int P2 = 0x00000010;
  public static final int P3 = 0x00000000;
  public static final int P4 = 0x00000012;
  public static final int P5 = 0x0000001c;
  public static final int Q = 0x00000004;
  public static final int Q0 = 0x0000001d;
  public static final int Q1 = 0x00000002;
  public static final int Q2 = 0x00000013;
  public static final int Q4 = 0x00000013;
  public static final int Q5 = 0x0000001d;
  public static final int R = 0x00000005;
  public static final int R0 = 0x0000001e;
  public static final int R1 = 0x00000003;
  public static final int R2 = 0x00000014;
  public static final int R4 = 0x00000014;
  public static final int R5 = 0x0000001e;
  public static final int S = 0x00000006;
  public static final int S0 = 0x0000001f;
  public static final int S1 = 0x00000004;
  public static final int S3 = 0x00000000;
  public static final int S4 = 0x00000015;
  public static final int S5 = 0x0000001f;
  public static final int T = 0x00000007;
  public static final int T0 = 0x00000020;
  public static final int T1 = 0x00000005;
  public static final int T3 = 0x00000001;
  public static final int T4 = 0x00000016;
  public static final int T5 = 0x00000020;
  public static final int U = 0x00000008;
  public static final int U0 = 0x00000021;
  public static final int U1 = 0x00000006;
  public static final int U2 = 0x00000001;
  public static final int U3 = 0x00000002;
  public static final int U4 = 0x00000017;
  public static final int U5 = 0x00000021;
  public static final int V = 0x00000009;
  public static final int V0 = 0x00000022;
  public static final int V1 = 0x00000007;
  public static final int V2 = 0x00000002;
  public static final int V3 = 0x00000003;
  public static final int V4 = 0x00000018;
  public static final int V5 = 0x00000022;
  public static final int W = 0x0000000a;
  public static final int W0 = 0x00000023;
  public static final int W1 = 0x00000008;
  public static final int W2 = 0x00000003;
  public static final int W3 = 0x00000004;
  public static final int W5 = 0x00000023;
  public static final int X = 0x0000000b;
  public static final int X0 = 0x00000024;
  public static final int X1 = 0x00000009;
  public static final int X2 = 0x00000004;
  public static final int X3 = 0x00000005;
  public static final int X4 = 0x00000000;
  public static final int X5 = 0x00000024;
  public static final int Y0 = 0x00000026;
  public static final int Y1 = 0x0000000a;
  public static final int Y2 = 0x00000005;
  public static final int Y3 = 0x00000006;
  public static final int Y4 = 0x00000001;
  public static final int Y5 = 0x00000025;
  public static final int Z = 0x00000000;
  public static final int Z0 = 0x00000027;
  public static final int Z1 = 0x0000000b;
  public static final int Z2 = 0x00000006;
  public static final int Z3 = 0x00000007;
  public static final int Z4 = 0x00000002;
  public static final int Z5 = 0x00000026;
  public static final int a0 = 0x00000001;
  public static final int a1 = 0x00000028;
  public static final int a2 = 0x0000000c;
  public static final int a3 = 0x00000007;
  public static final int a4 = 0x00000008;
  public static final int a5 = 0x00000003;
  public static final int a6 = 0x00000027;
  public static final int b0 = 0x00000002;
  public static final int b2 = 0x0000000f;
  public static final int b3 = 0x00000008;
  public static final int b4 = 0x00000009;
  public static final int b5 = 0x00000004;
  public static final int b6 = 0x00000028;
  public static final int c0 = 0x00000003;
  public static final int c1 = 0x00000000;
  public static final int c2 = 0x00000010;
  public static final int c5 = 0x00000005;
  public static final int c6 = 0x00000029;
  public static final int d0 = 0x00000004;
  public static final int d1 = 0x00000001;
  public static final int d3 = 0x00000000;
  public static final int d4 = 0x00000002;
  public static final int d5 = 0x00000006;
  public static final int d6 = 0x0000002a;
  public static final int e0 = 0x00000005;
  public static final int e1 = 0x00000002;
  public static final int e2 = 0x00000000;
  public static final int e3 = 0x00000001;
  public static final int e4 = 0x00000003;
  public static final int e5 = 0x00000007;
  public static final int e6 = 0x0000002b;
  public static final int f0 = 0x00000006;
  public static final int f1 = 0x00000003;
  public static final int f3 = 0x00000002;
  public static final int f5 = 0x00000008;
  public static final int f6 = 0x0000002c;
  public static final int g0 = 0x00000007;
  public static final int g1 = 0x00000004;
  public static final int g2 = 0x00000000;
  public static final int g3 = 0x00000003;
  public static final int g5 = 0x00000009;
  public static final int g6 = 0x0000002d;
  public static final int h0 = 0x00000008;
  public static final int h1 = 0x00000005;
  public static final int h2 = 0x00000001;
  public static final int h3 = 0x00000004;
  public static final int h5 = 0x0000000a;
  public static final int h6 = 0x0000002e;
  public static final int i0 = 0x00000009;
  public static final int i1 = 0x00000006;
  public static final int i3 = 0x00000005;
  public static final int i4 = 0x00000000;
  public static final int i5 = 0x0000000c;
  public static final int i6 = 0x0000002f;
  public static final int j0 = 0x0000000a;
  public static final int j3 = 0x00000006;
  public static final int j4 = 0x00000001;
  public static final int j5 = 0x0000000e;
  public static final int j6 = 0x00000030;
  public static final int k0 = 0x0000000b;
  public static final int k1 = 0x00000000;
  public static final int k3 = 0x00000007;
  public static final int k4 = 0x00000002;
  public static final int k6 = 0x00000031;
  public static final int l = 0x00000000;
  public static final int l1 = 0x00000001;
  public static final int l2 = 0x00000000;
  public static final int l3 = 0x00000008;
  public static final int l4 = 0x00000003;
  public static final int l5 = 0x00000000;
  public static final int l6 = 0x00000032;
  public static final int m = 0x00000001;
  public static final int m1 = 0x00000002;
  public static final int m2 = 0x00000001;
  public static final int m3 = 0x00000009;
  public static final int m4 = 0x00000004;
  public static final int m6 = 0x00000033;
  public static final int n = 0x00000002;
  public static final int n1 = 0x00000003;
  public static final int n2 = 0x00000002;
  public static final int n4 = 0x00000005;
  public static final int n5 = 0x00000000;
  /**
   * From here on the values run past 0x29 (41). The largest, u6 = 0x3d, is exactly the last index
   * of the 62-entry m5.
   */
  public static final int n6 = 0x00000036;
  public static final int o = 0x00000003;
  public static final int o0 = 0x00000000;
  public static final int o1 = 0x00000004;
  public static final int o4 = 0x00000006;
  public static final int o5 = 0x00000001;
  public static final int o6 = 0x00000037;
  public static final int p = 0x00000004;
  public static final int p0 = 0x00000002;
  public static final int p1 = 0x00000005;
  public static final int p3 = 0x00000000;
  public static final int p4 = 0x00000007;
  public static final int p5 = 0x00000002;
  public static final int p6 = 0x00000038;
  public static final int q = 0x00000005;
  public static final int q0 = 0x00000003;
  public static final int q1 = 0x00000006;
  public static final int q3 = 0x00000001;
  public static final int q5 = 0x00000003;
  public static final int q6 = 0x00000039;
  public static final int r = 0x00000006;
  public static final int r0 = 0x00000004;
  public static final int r1 = 0x00000007;
  public static final int r5 = 0x00000004;
  public static final int r6 = 0x0000003a;
  public static final int s = 0x00000007;
  public static final int s0 = 0x00000005;
  public static final int s1 = 0x00000008;
  public static final int s3 = 0x00000000;
  public static final int s5 = 0x00000005;
  public static final int s6 = 0x0000003b;
  public static final int t0 = 0x00000006;
  public static final int t1 = 0x00000009;
  public static final int t3 = 0x00000001;
  public static final int t5 = 0x00000006;
  public static final int t6 = 0x0000003c;
  public static final int u0 = 0x00000007;
  public static final int u1 = 0x0000000a;
  public static final int u5 = 0x00000007;
  public static final int u6 = 0x0000003d;
  public static final int v = 0x00000000;
  public static final int v0 = 0x00000008;
  public static final int v1 = 0x0000000b;
  public static final int v3 = 0x00000000;
  public static final int v5 = 0x00000008;
  public static final int w = 0x00000001;
  public static final int w0 = 0x00000009;
  public static final int w1 = 0x0000000c;
  public static final int w3 = 0x00000001;
  public static final int w5 = 0x00000009;
  public static final int w6 = 0x00000000;
  public static final int x0 = 0x0000000a;
  public static final int x1 = 0x0000000d;
  public static final int x2 = 0x00000000;
  public static final int x4 = 0x00000000;
  public static final int x5 = 0x0000000a;
  public static final int x6 = 0x00000001;
  public static final int y0 = 0x0000000b;
  public static final int y1 = 0x0000000e;
  public static final int y3 = 0x00000000;
  public static final int y4 = 0x00000001;
  public static final int y5 = 0x0000000b;
  public static final int y6 = 0x00000002;
  public static final int z0 = 0x0000000c;
  public static final int z1 = 0x0000000f;
  public static final int z2 = 0x00000000;
  public static final int z3 = 0x00000001;
  public static final int z4 = 0x00000002;
  public static final int z5 = 0x0000000c;
  /**
   * Seven ids, valid indices 0 to 6.
   */
  public static final int[] C = {
    2130968651 /* 0x7f04004b */,
    2130968661 /* 0x7f040055 */,
    2130968663 /* 0x7f040057 */,
    2130969217 /* 0x7f040281 */,
    2130969421 /* 0x7f04034d */,
    2130969478 /* 0x7f040386 */,
    2130969822 /* 0x7f0404de */
  };
  /**
   * Eleven ids. Its last three, 0x7f040392, 0x7f040394 and 0x7f040395, are the whole of q2. They
   * sit at indices 8 to 10 here and 0 to 2 in q2.
   */
  public static final int[] K = {
    2130968659 /* 0x7f040053 */,
    2130968951 /* 0x7f040177 */,
    2130968984 /* 0x7f040198 */,
    2130968985 /* 0x7f040199 */,
    2130968986 /* 0x7f04019a */,
    2130968987 /* 0x7f04019b */,
    2130968988 /* 0x7f04019c */,
    2130969210 /* 0x7f04027a */,
    2130969490 /* 0x7f040392 */,
    2130969492 /* 0x7f040394 */,
    2130969493 /* 0x7f040395 */
  };
  /**
   * Twelve ids. Its second id, 0x7f040177, is also at index 1 in K, but the two arrays differ
   * after that.
   */
  public static final int[] L = {
    2130968659 /* 0x7f040053 */,
    2130968951 /* 0x7f040177 */,
    2130969242 /* 0x7f04029a */,
    2130969245 /* 0x7f04029d */,
    2130969247 /* 0x7f04029f */,
    2130969248 /* 0x7f0402a0 */,
    2130969251 /* 0x7f0402a3 */,
    2130969263 /* 0x7f0402af */,
    2130969264 /* 0x7f0402b0 */,
    2130969265 /* 0x7f0402b1 */,
    2130969271 /* 0x7f0402b7 */,
    2130969428 /* 0x7f040354 */
  };
  /**
   * Thirteen ids: one 0x0101… id, then twelve 0x7f04… ids at indices 1 to 12.
   */
  public static final int[] Y = {
    16843840 /* 0x01010440 */,
    2130968659 /* 0x7f040053 */,
    2130968670 /* 0x7f04005e */,
    2130968671 /* 0x7f04005f */,
    2130968672 /* 0x7f040060 */,
    2130968673 /* 0x7f040061 */,
    2130968674 /* 0x7f040062 */,
    2130968676 /* 0x7f040064 */,
    2130968677 /* 0x7f040065 */,
    2130968678 /* 0x7f040066 */,
    2130969196 /* 0x7f04026c */,
    2130969600 /* 0x7f040400 */,
    2130969603 /* 0x7f040403 */
  };
  public static final int[] b1 = {
    2130968750 /* 0x7f0400ae */,
    2130968767 /* 0x7f0400bf */,
    2130968768 /* 0x7f0400c0 */,
    2130968769 /* 0x7f0400c1 */,
    2130969598 /* 0x7f0403fe */,
    2130969616 /* 0x7f040410 */,
    2130969617 /* 0x7f040411 */
  };
  /**
   * Seventeen ids, valid indices 0 to 16.
   */
  public static final int[] j1 = {
    2130968802 /* 0x7f0400e2 */,
    2130968803 /* 0x7f0400e3 */,
    2130968862 /* 0x7f04011e */,
    2130968975 /* 0x7f04018f */,
    2130968976 /* 0x7f040190 */,
    2130968977 /* 0x7f040191 */,
    2130968978 /* 0x7f040192 */,
    2130968979 /* 0x7f040193 */,
    2130968980 /* 0x7f040194 */,
    2130968981 /* 0x7f040195 */,
    2130969424 /* 0x7f040350 */,
    2130969584 /* 0x7f0403f0 */,
    2130969586 /* 0x7f0403f2 */,
    2130969656 /* 0x7f040438 */,
    2130969765 /* 0x7f0404a5 */,
    2130969766 /* 0x7f0404a6 */,
    2130969777 /* 0x7f0404b1 */
  };
  public static final int[] B1 = {
    2130969287 /* 0x7f0402c7 */,
    2130969288 /* 0x7f0402c8 */
  };
  /**
   * Five ids. The first, 0x010101a5, is also the first entry of p2.
   */
  public static final int[] E1 = {
    16843173 /* 0x010101a5 */,
    16843551 /* 0x0101031f */,
    16844359 /* 0x01010647 */,
    2130968627 /* 0x7f040033 */,
    2130969268 /* 0x7f0402b4 */
  };
  public static final int[] F1 = {
    16843015 /* 0x01010107 */,
    2130968709 /* 0x7f040085 */,
    2130968716 /* 0x7f04008c */,
    2130968717 /* 0x7f04008d */
  };
  public static final int[] G1 = {
    2130969267 /* 0x7f0402b3 */,
    2130969654 /* 0x7f040436 */
  };
  /**
   * Seven ids, beginning with the same 0x010100b3 that makes up all of b.
   */
  public static final int[] H1 = {
    16842931 /* 0x010100b3 */,
    2130969284 /* 0x7f0402c4 */,
    2130969285 /* 0x7f0402c5 */,
    2130969286 /* 0x7f0402c6 */,
    2130969335 /* 0x7f0402f7 */,
    2130969345 /* 0x7f040301 */,
    2130969346 /* 0x7f040302 */
  };
  public static final int[] I1 = {
    2130968639 /* 0x7f04003f */,
    2130968640 /* 0x7f040040 */,
    2130968664 /* 0x7f040058 */,
    2130968804 /* 0x7f0400e4 */,
    2130968938 /* 0x7f04016a */,
    2130969194 /* 0x7f04026a */,
    2130969625 /* 0x7f040419 */,
    2130969750 /* 0x7f040496 */
  };
  public static final int[] J1 = {
    2130968951 /* 0x7f040177 */,
    2130968982 /* 0x7f040196 */,
    2130969208 /* 0x7f040278 */,
    2130969609 /* 0x7f040409 */,
    2130969614 /* 0x7f04040e */
  };
  public static final int[] K1 = {
    2130968668 /* 0x7f04005c */,
    2130968669 /* 0x7f04005d */
  };
  /**
   * Seventeen ids, valid indices 0 to 16.
   */
  public static final int[] N1 = {
    16842766 /* 0x0101000e */,
    2130968659 /* 0x7f040053 */,
    2130968660 /* 0x7f040054 */,
    2130968685 /* 0x7f04006d */,
    2130968951 /* 0x7f040177 */,
    2130968963 /* 0x7f040183 */,
    2130968989 /* 0x7f04019d */,
    2130968990 /* 0x7f04019e */,
    2130969208 /* 0x7f040278 */,
    2130969218 /* 0x7f040282 */,
    2130969423 /* 0x7f04034f */,
    2130969532 /* 0x7f0403bc */,
    2130969571 /* 0x7f0403e3 */,
    2130969600 /* 0x7f040400 */,
    2130969603 /* 0x7f040403 */,
    2130969609 /* 0x7f040409 */,
    2130969818 /* 0x7f0404da */
  };
  /**
   * Single id. It matches the first entry of K1, so both arrays read it at index 0.
   */
  public static final int[] d2 = {
    2130968668 /* 0x7f04005c */
  };
  public static final int[] f2 = {
    2130969259 /* 0x7f0402ab */,
    2130969358 /* 0x7f04030e */
  };
  public static final int[] i2 = {
    2130969026 /* 0x7f0401c2 */,
    2130969027 /* 0x7f0401c3 */,
    2130969028 /* 0x7f0401c4 */,
    2130969029 /* 0x7f0401c5 */,
    2130969030 /* 0x7f0401c6 */,
    2130969031 /* 0x7f0401c7 */,
    2130969032 /* 0x7f0401c8 */
  };
  /**
   * Ten ids: five 0x0101… ids, then five 0x7f04… ids at indices 5 to 9.
   */
  public static final int[] j2 = {
    16844082 /* 0x01010532 */,
    16844083 /* 0x01010533 */,
    16844095 /* 0x0101053f */,
    16844143 /* 0x0101056f */,
    16844144 /* 0x01010570 */,
    2130969024 /* 0x7f0401c0 */,
    2130969033 /* 0x7f0401c9 */,
    2130969034 /* 0x7f0401ca */,
    2130969035 /* 0x7f0401cb */,
    2130969805 /* 0x7f0404cd */
  };
  public static final int[] k2 = {
    16843017 /* 0x01010109 */,
    16843264 /* 0x01010200 */,
    2130969042 /* 0x7f0401d2 */
  };
  /**
   * Twelve ids, all 0x0101… values.
   */
  public static final int[] o2 = {
    16843165 /* 0x0101019d */,
    16843166 /* 0x0101019e */,
    16843169 /* 0x010101a1 */,
    16843170 /* 0x010101a2 */,
    16843171 /* 0x010101a3 */,
    16843172 /* 0x010101a4 */,
    16843265 /* 0x01010201 */,
    16843275 /* 0x0101020b */,
    16844048 /* 0x01010510 */,
    16844049 /* 0x01010511 */,
    16844050 /* 0x01010512 */,
    16844051 /* 0x01010513 */
  };
  public static final int[] p2 = {
    16843173 /* 0x010101a5 */,
    16844052 /* 0x01010514 */
  };
  /**
   * Three ids, identical to the last three entries of K but indexed 0 to 2 here.
   */
  public static final int[] q2 = {
    2130969490 /* 0x7f040392 */,
    2130969492 /* 0x7f040394 */,
    2130969493 /* 0x7f040395 */
  };
  public static final int[] r2 = {
    16842927 /* 0x010100af */,
    16842948 /* 0x010100c4 */,
    16843046 /* 0x01010126 */,
    16843047 /* 0x01010127 */,
    16843048 /* 0x01010128 */,
    2130968922 /* 0x7f04015a */,
    2130968924 /* 0x7f04015c */,
    2130969427 /* 0x7f040353 */,
    2130969608 /* 0x7f040408 */
  };
  public static final int[] s2 = {
    16842931 /* 0x010100b3 */,
    16842996 /* 0x010100f4 */,
    16842997 /* 0x010100f5 */,
    16843137 /* 0x01010181 */
  };
  public static final int[] t2 = {
    16843436 /* 0x010102ac */,
    16843437 /* 0x010102ad */
  };
  public static final int[] u2 = {
    2130968652 /* 0x7f04004c */,
    2130968653 /* 0x7f04004d */,
    2130968654 /* 0x7f04004e */,
    2130968655 /* 0x7f04004f */
  };
  public static final int[] v2 = {
    2130969398 /* 0x7f040336 */,
    2130969399 /* 0x7f040337 */,
    2130969400 /* 0x7f040338 */,
    2130969401 /* 0x7f040339 */,
    2130969402 /* 0x7f04033a */
  };
  public static final int[] w2 = {
    16843296 /* 0x01010220 */
  };
  /**
   * 21 ids, valid indices 0 to 20. It ends with 0x7f0403e3, 0x7f040400, 0x7f040403, 0x7f040439 and
   * 0x7f04043a, which also appear near the end of n3 but at different positions.
   */
  public static final int[] y2 = {
    16842964 /* 0x010100d4 */,
    16843191 /* 0x010101b7 */,
    16843192 /* 0x010101b8 */,
    16843193 /* 0x010101b9 */,
    16843194 /* 0x010101ba */,
    16843237 /* 0x010101e5 */,
    2130968659 /* 0x7f040053 */,
    2130968660 /* 0x7f040054 */,
    2130968871 /* 0x7f040127 */,
    2130968951 /* 0x7f040177 */,
    2130969219 /* 0x7f040283 */,
    2130969221 /* 0x7f040285 */,
    2130969222 /* 0x7f040286 */,
    2130969223 /* 0x7f040287 */,
    2130969225 /* 0x7f040289 */,
    2130969226 /* 0x7f04028a */,
    2130969571 /* 0x7f0403e3 */,
    2130969600 /* 0x7f040400 */,
    2130969603 /* 0x7f040403 */,
    2130969657 /* 0x7f040439 */,
    2130969658 /* 0x7f04043a */
  };
  public static final int[] S2 = {
    2130968749 /* 0x7f0400ad */,
    2130969598 /* 0x7f0403fe */,
    2130969617 /* 0x7f040411 */
  };
  public static final int[] T2 = {
    16843277 /* 0x0101020d */,
    2130968906 /* 0x7f04014a */,
    2130968907 /* 0x7f04014b */,
    2130968908 /* 0x7f04014c */,
    2130968909 /* 0x7f04014d */,
    2130969555 /* 0x7f0403d3 */,
    2130969855 /* 0x7f0404ff */,
    2130969856 /* 0x7f040500 */,
    2130969857 /* 0x7f040501 */
  };
  /**
   * Ten ids. Its first four, 0x010101b7 to 0x010101ba, are at indices 1 to 4 in y2 but at 0 to 3
   * here.
   */
  public static final int[] c3 = {
    16843191 /* 0x010101b7 */,
    16843192 /* 0x010101b8 */,
    16843193 /* 0x010101b9 */,
    16843194 /* 0x010101ba */,
    2130969243 /* 0x7f04029b */,
    2130969252 /* 0x7f0402a4 */,
    2130969253 /* 0x7f0402a5 */,
    2130969260 /* 0x7f0402ac */,
    2130969261 /* 0x7f0402ad */,
    2130969265 /* 0x7f0402b1 */
  };
  /**
   * Ten ids. It has 0x7f040433 between 0x7f040403 and 0x7f040439, so it does not line up with the
   * tail of y2.
   */
  public static final int[] n3 = {
    16843237 /* 0x010101e5 */,
    2130968728 /* 0x7f040098 */,
    2130968751 /* 0x7f0400af */,
    2130968753 /* 0x7f0400b1 */,
    2130969571 /* 0x7f0403e3 */,
    2130969600 /* 0x7f040400 */,
    2130969603 /* 0x7f040403 */,
    2130969651 /* 0x7f040433 */,
    2130969657 /* 0x7f040439 */,
    2130969658 /* 0x7f04043a */
  };
  /**
   * Same two ids in the same order as r3. They are separate arrays, so a change to one leaves the
   * other as it is.
   */
  public static final int[] o3 = {
    2130968716 /* 0x7f04008c */,
    2130969819 /* 0x7f0404db */
  };
  public static final int[] r3 = {
    2130968716 /* 0x7f04008c */,
    2130969819 /* 0x7f0404db */
  };
  /**
   * Two ids. They are also the first two entries of c4, so indices 0 and 1 agree between the two
   * arrays.
   */
  public static final int[] u3 = {
    2130969600 /* 0x7f040400 */,
    2130969603 /* 0x7f040403 */
  };
  /**
   * Two ids. A3 holds the same two ids one position later, at indices 1 and 2, because 0x01010034
   * comes before them there.
   */
  public static final int[] x3 = {
    16844159 /* 0x0101057f */,
    2130969356 /* 0x7f04030c */
  };
  public static final int[] A3 = {
    16842804 /* 0x01010034 */,
    16844159 /* 0x0101057f */,
    2130969356 /* 0x7f04030c */
  };
  public static final int[] E3 = {
    16842766 /* 0x0101000e */,
    16842960 /* 0x010100d0 */,
    16843156 /* 0x01010194 */,
    16843230 /* 0x010101de */,
    16843231 /* 0x010101df */,
    16843232 /* 0x010101e0 */
  };
  /**
   * 23 ids: thirteen 0x0101… ids at indices 0 to 12, then ten 0x7f04… ids at 13 to 22.
   */
  public static final int[] F3 = {
    16842754 /* 0x01010002 */,
    16842766 /* 0x0101000e */,
    16842960 /* 0x010100d0 */,
    16843014 /* 0x01010106 */,
    16843156 /* 0x01010194 */,
    16843230 /* 0x010101de */,
    16843231 /* 0x010101df */,
    16843233 /* 0x010101e1 */,
    16843234 /* 0x010101e2 */,
    16843235 /* 0x010101e3 */,
    16843236 /* 0x010101e4 */,
    16843237 /* 0x010101e5 */,
    16843375 /* 0x0101026f */,
    2130968596 /* 0x7f040014 */,
    2130968616 /* 0x7f040028 */,
    2130968618 /* 0x7f04002a */,
    2130968628 /* 0x7f040034 */,
    2130968850 /* 0x7f040112 */,
    2130969225 /* 0x7f040289 */,
    2130969226 /* 0x7f04028a */,
    2130969479 /* 0x7f040387 */,
    2130969607 /* 0x7f040407 */,
    2130969783 /* 0x7f0404b7 */
  };
  public static final int[] G3 = {
    16842926 /* 0x010100ae */,
    16843052 /* 0x0101012c */,
    16843053 /* 0x0101012d */,
    16843054 /* 0x0101012e */,
    16843055 /* 0x0101012f */,
    16843056 /* 0x01010130 */,
    16843057 /* 0x01010131 */,
    2130969531 /* 0x7f0403bb */,
    2130969659 /* 0x7f04043b */
  };
  /**
   * 21 ids, valid indices 0 to 20.
   */
  public static final int[] H3 = {
    16842964 /* 0x010100d4 */,
    16842973 /* 0x010100dd */,
    16843039 /* 0x0101011f */,
    2130968951 /* 0x7f040177 */,
    2130969202 /* 0x7f040272 */,
    2130969242 /* 0x7f04029a */,
    2130969244 /* 0x7f04029c */,
    2130969246 /* 0x7f04029e */,
    2130969247 /* 0x7f04029f */,
    2130969248 /* 0x7f0402a0 */,
    2130969249 /* 0x7f0402a1 */,
    2130969252 /* 0x7f0402a4 */,
    2130969253 /* 0x7f0402a5 */,
    2130969254 /* 0x7f0402a6 */,
    2130969255 /* 0x7f0402a7 */,
    2130969256 /* 0x7f0402a8 */,
    2130969257 /* 0x7f0402a9 */,
    2130969258 /* 0x7f0402aa */,
    2130969262 /* 0x7f0402ae */,
    2130969265 /* 0x7f0402b1 */,
    2130969428 /* 0x7f040354 */
  };
  public static final int[] I3 = {
    16843126 /* 0x01010176 */,
    16843465 /* 0x010102c9 */,
    2130969487 /* 0x7f04038f */
  };
  public static final int[] J3 = {
    2130969648 /* 0x7f040430 */
  };
  public static final int[] K3 = {
    2130969821 /* 0x7f0404dd */
  };
  public static final int[] L3 = {
    2130969489 /* 0x7f040391 */,
    2130969495 /* 0x7f040397 */
  };
  /**
   * Twelve ids: three 0x0101… ids, then nine 0x7f04… ids at indices 3 to 11.
   */
  public static final int[] M3 = {
    16842948 /* 0x010100c4 */,
    16842987 /* 0x010100eb */,
    16842993 /* 0x010100f1 */,
    2130968994 /* 0x7f0401a2 */,
    2130968995 /* 0x7f0401a3 */,
    2130968996 /* 0x7f0401a4 */,
    2130968997 /* 0x7f0401a5 */,
    2130968998 /* 0x7f0401a6 */,
    2130969283 /* 0x7f0402c3 */,
    2130969569 /* 0x7f0403e1 */,
    2130969624 /* 0x7f040418 */,
    2130969640 /* 0x7f040428 */
  };
  public static final int[] N3 = {
    2130969239 /* 0x7f040297 */
  };
  public static final int[] O3 = {
    2130968675 /* 0x7f040063 */
  };
  /**
   * Seventeen ids, valid indices 0 to 16.
   */
  public static final int[] Q3 = {
    16842970 /* 0x010100da */,
    16843039 /* 0x0101011f */,
    16843296 /* 0x01010220 */,
    16843364 /* 0x01010264 */,
    2130968792 /* 0x7f0400d8 */,
    2130968841 /* 0x7f040109 */,
    2130968912 /* 0x7f040150 */,
    2130969197 /* 0x7f04026d */,
    2130969227 /* 0x7f04028b */,
    2130969280 /* 0x7f0402c0 */,
    2130969550 /* 0x7f0403ce */,
    2130969551 /* 0x7f0403cf */,
    2130969587 /* 0x7f0403f3 */,
    2130969588 /* 0x7f0403f4 */,
    2130969660 /* 0x7f04043c */,
    2130969668 /* 0x7f040444 */,
    2130969830 /* 0x7f0404e6 */
  };
  public static final int[] R3 = {
    2130968866 /* 0x7f040122 */,
    2130968867 /* 0x7f040123 */,
    2130968868 /* 0x7f040124 */,
    2130968869 /* 0x7f040125 */,
    2130968870 /* 0x7f040126 */,
    2130968872 /* 0x7f040128 */,
    2130968873 /* 0x7f040129 */,
    2130968874 /* 0x7f04012a */,
    2130968875 /* 0x7f04012b */,
    2130968876 /* 0x7f04012c */
  };
  public static final int[] c4 = {
    2130969600 /* 0x7f040400 */,
    2130969603 /* 0x7f040403 */,
    2130969657 /* 0x7f040439 */,
    2130969658 /* 0x7f04043a */
  };
  /**
   * Nineteen ids, valid indices 0 to 18.
   */
  public static final int[] f4 = {
    16842766 /* 0x0101000e */,
    16842788 /* 0x01010024 */,
    16843078 /* 0x01010146 */,
    16843486 /* 0x010102de */,
    16843487 /* 0x010102df */,
    2130969200 /* 0x7f040270 */,
    2130969201 /* 0x7f040271 */,
    2130969269 /* 0x7f0402b5 */,
    2130969270 /* 0x7f0402b6 */,
    2130969751 /* 0x7f040497 */,
    2130969752 /* 0x7f040498 */,
    2130969753 /* 0x7f040499 */,
    2130969757 /* 0x7f04049d */,
    2130969758 /* 0x7f04049e */,
    2130969759 /* 0x7f04049f */,
    2130969790 /* 0x7f0404be */,
    2130969791 /* 0x7f0404bf */,
    2130969792 /* 0x7f0404c0 */,
    2130969793 /* 0x7f0404c1 */
  };
  public static final int[] g4 = {
    2130969620 /* 0x7f040414 */,
    2130969621 /* 0x7f040415 */,
    2130969622 /* 0x7f040416 */
  };
  public static final int[] h4 = {
    16843039 /* 0x0101011f */,
    2130968617 /* 0x7f040029 */,
    2130968634 /* 0x7f04003a */,
    2130968656 /* 0x7f040050 */,
    2130968659 /* 0x7f040053 */,
    2130968660 /* 0x7f040054 */,
    2130968951 /* 0x7f040177 */,
    2130969419 /* 0x7f04034b */
  };
  public static final int[] q4 = {
    16842930 /* 0x010100b2 */,
    16843126 /* 0x01010176 */,
    16843131 /* 0x0101017b */,
    16843362 /* 0x01010262 */,
    2130969526 /* 0x7f0403b6 */
  };
  /**
   * Same contents and order as h; see the note there about keeping copies in step.
   */
  public static final int[] r4 = {
    16843036 /* 0x0101011c */,
    16843156 /* 0x01010194 */,
    16843157 /* 0x01010195 */,
    16843158 /* 0x01010196 */,
    16843532 /* 0x0101030c */,
    16843533 /* 0x0101030d */
  };
  public static final int[] s4 = {
    16843161 /* 0x01010199 */
  };
  /**
   * Fourteen ids, valid indices 0 to 13.
   */
  public static final int[] t4 = {
    16843044 /* 0x01010124 */,
    16843045 /* 0x01010125 */,
    16843074 /* 0x01010142 */,
    2130969611 /* 0x7f04040b */,
    2130969632 /* 0x7f040420 */,
    2130969669 /* 0x7f040445 */,
    2130969670 /* 0x7f040446 */,
    2130969672 /* 0x7f040448 */,
    2130969754 /* 0x7f04049a */,
    2130969755 /* 0x7f04049b */,
    2130969756 /* 0x7f04049c */,
    2130969789 /* 0x7f0404bd */,
    2130969794 /* 0x7f0404c2 */,
    2130969795 /* 0x7f0404c3 */
  };
  public static final int[] u4 = {
    2130969819 /* 0x7f0404db */
  };
  public static final int[] v4 = {
    16842754 /* 0x01010002 */,
    16842994 /* 0x010100f2 */,
    16843087 /* 0x0101014f */
  };
  /**
   * 25 ids, all 0x7f04… values, valid indices 0 to 24. There is no 0x7f04045f between 0x7f04045e
   * and 0x7f040460, so the positions after that point are not the id offset minus a constant.
   */
  public static final int[] w4 = {
    2130969673 /* 0x7f040449 */,
    2130969674 /* 0x7f04044a */,
    2130969675 /* 0x7f04044b */,
    2130969676 /* 0x7f04044c */,
    2130969677 /* 0x7f04044d */,
    2130969678 /* 0x7f04044e */,
    2130969679 /* 0x7f04044f */,
    2130969680 /* 0x7f040450 */,
    2130969681 /* 0x7f040451 */,
    2130969682 /* 0x7f040452 */,
    2130969683 /* 0x7f040453 */,
    2130969684 /* 0x7f040454 */,
    2130969685 /* 0x7f040455 */,
    2130969686 /* 0x7f040456 */,
    2130969687 /* 0x7f040457 */,
    2130969688 /* 0x7f040458 */,
    2130969689 /* 0x7f040459 */,
    2130969690 /* 0x7f04045a */,
    2130969691 /* 0x7f04045b */,
    2130969692 /* 0x7f04045c */,
    2130969693 /* 0x7f04045d */,
    2130969694 /* 0x7f04045e */,
    2130969696 /* 0x7f040460 */,
    2130969697 /* 0x7f040461 */,
    2130969698 /* 0x7f040462 */
  };
  /**
   * Sixteen ids: twelve 0x0101… ids, then four 0x7f04… ids at indices 12 to 15. Those four also
   * appear in A, at indices 16, 17, 20 and 21.
   */
  public static final int[] W4 = {
    16842901 /* 0x01010095 */,
    16842902 /* 0x01010096 */,
    16842903 /* 0x01010097 */,
    16842904 /* 0x01010098 */,
    16842906 /* 0x0101009a */,
    16842907 /* 0x0101009b */,
    16843105 /* 0x01010161 */,
    16843106 /* 0x01010162 */,
    16843107 /* 0x01010163 */,
    16843108 /* 0x01010164 */,
    16843692 /* 0x010103ac */,
    16844165 /* 0x01010585 */,
    2130969025 /* 0x7f0401c1 */,
    2130969034 /* 0x7f0401ca */,
    2130969704 /* 0x7f040468 */,
    2130969738 /* 0x7f04048a */
  };
  public static final int[] k5 = {
    2130969736 /* 0x7f040488 */
  };
  /**
   * 62 ids, so indices 0 to 61 are valid. The largest index constant in this class, u6 = 0x3d
   * (61), is exactly its last position.
   */
  public static final int[] m5 = {
    16842766 /* 0x0101000e */,
    16842906 /* 0x0101009a */,
    16843088 /* 0x01010150 */,
    2130968692 /* 0x7f040074 */,
    2130968693 /* 0x7f040075 */,
    2130968694 /* 0x7f040076 */,
    2130968695 /* 0x7f040077 */,
    2130968696 /* 0x7f040078 */,
    2130968697 /* 0x7f040079 */,
    2130968698 /* 0x7f04007a */,
    2130968699 /* 0x7f04007b */,
    2130968700 /* 0x7f04007c */,
    2130968701 /* 0x7f04007d */,
    2130968702 /* 0x7f04007e */,
    2130968877 /* 0x7f04012d */,
    2130968878 /* 0x7f04012e */,
    2130968879 /* 0x7f04012f */,
    2130968880 /* 0x7f040130 */,
    2130968881 /* 0x7f040131 */,
    2130968882 /* 0x7f040132 */,
    2130968955 /* 0x7f04017b */,
    2130968956 /* 0x7f04017c */,
    2130968957 /* 0x7f04017d */,
    2130968958 /* 0x7f04017e */,
    2130968959 /* 0x7f04017f */,
    2130968960 /* 0x7f040180 */,
    2130968965 /* 0x7f040185 */,
    2130968966 /* 0x7f040186 */,
    2130968967 /* 0x7f040187 */,
    2130968968 /* 0x7f040188 */,
    2130968969 /* 0x7f040189 */,
    2130968970 /* 0x7f04018a */,
    2130968971 /* 0x7f04018b */,
    2130969204 /* 0x7f040274 */,
    2130969205 /* 0x7f040275 */,
    2130969206 /* 0x7f040276 */,
    2130969207 /* 0x7f040277 */,
    2130969211 /* 0x7f04027b */,
    2130969212 /* 0x7f04027c */,
    2130969213 /* 0x7f04027d */,
    2130969214 /* 0x7f04027e */,
    2130969500 /* 0x7f04039c */,
    2130969501 /* 0x7f04039d */,
    2130969502 /* 0x7f04039e */,
    2130969503 /* 0x7f04039f */,
    2130969504 /* 0x7f0403a0 */,
    2130969514 /* 0x7f0403aa */,
    2130969515 /* 0x7f0403ab */,
    2130969516 /* 0x7f0403ac */,
    2130969528 /* 0x7f0403b8 */,
    2130969529 /* 0x7f0403b9 */,
    2130969530 /* 0x7f0403ba */,
    2130969600 /* 0x7f040400 */,
    2130969603 /* 0x7f040403 */,
    2130969643 /* 0x7f04042b */,
    2130969644 /* 0x7f04042c */,
    2130969645 /* 0x7f04042d */,
    2130969646 /* 0x7f04042e */,
    2130969647 /* 0x7f04042f */,
    2130969665 /* 0x7f040441 */,
    2130969666 /* 0x7f040442 */,
    2130969667 /* 0x7f040443 */
  };
  public static final int[] v6 = {
    16842804 /* 0x01010034 */,
    2130968961 /* 0x7f040181 */,
    2130968962 /* 0x7f040182 */
  };
  /**
   * 30 ids, valid indices 0 to 29.
   */
  public static final int[] z6 = {
    16842927 /* 0x010100af */,
    16843072 /* 0x01010140 */,
    2130968710 /* 0x7f040086 */,
    2130968800 /* 0x7f0400e0 */,
    2130968801 /* 0x7f0400e1 */,
    2130968851 /* 0x7f040113 */,
    2130968852 /* 0x7f040114 */,
    2130968853 /* 0x7f040115 */,
    2130968854 /* 0x7f040116 */,
    2130968855 /* 0x7f040117 */,
    2130968856 /* 0x7f040118 */,
    2130969376 /* 0x7f040320 */,
    2130969377 /* 0x7f040321 */,
    2130969420 /* 0x7f04034c */,
    2130969428 /* 0x7f040354 */,
    2130969471 /* 0x7f04037f */,
    2130969472 /* 0x7f040380 */,
    2130969526 /* 0x7f0403b6 */,
    2130969661 /* 0x7f04043d */,
    2130969662 /* 0x7f04043e */,
    2130969663 /* 0x7f04043f */,
    2130969765 /* 0x7f0404a5 */,
    2130969767 /* 0x7f0404a7 */,
    2130969768 /* 0x7f0404a8 */,
    2130969769 /* 0x7f0404a9 */,
    2130969770 /* 0x7f0404aa */,
    2130969771 /* 0x7f0404ab */,
    2130969772 /* 0x7f0404ac */,
    2130969774 /* 0x7f0404ae */,
    2130969775 /* 0x7f0404af */
  };
  /**
   * Seven ids, valid indices 0 to 6.
   */
  public static final int[] A6 = {
    16842804 /* 0x01010034 */,
    16842965 /* 0x010100d5 */,
    16842998 /* 0x010100f6 */,
    16843071 /* 0x0101013f */,
    16843072 /* 0x01010140 */,
    16843087 /* 0x0101014f */,
    2130968659 /* 0x7f040053 */
  };
  public static final int[] B6 = {
    16842752 /* 0x01010000 */,
    16842970 /* 0x010100da */,
    2130969491 /* 0x7f040393 */,
    2130969494 /* 0x7f040396 */,
    2130969748 /* 0x7f040494 */
  };
  public static final int[] C6 = {
    16842964 /* 0x010100d4 */,
    2130968659 /* 0x7f040053 */,
    2130968660 /* 0x7f040054 */
  };
  public static final int[] D6 = {
    16842948 /* 0x010100c4 */
  };
  /**
   * Three ids. 0x010100d0 is at index 0 here, as it is in i, but at index 1 in E3.
   */
  public static final int[] E6 = {
    16842960 /* 0x010100d0 */,
    16842994 /* 0x010100f2 */,
    16842995 /* 0x010100f3 */
  };
}
