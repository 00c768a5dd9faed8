-- lidwa.sql: the content database bundled with the app, as SQL.
-- The build runs this script with Python's sqlite3 (executescript) into assets/lidwa.db; on first
-- start MainActivity.openDatabase copies that file out (createFromResource) and opens it with
-- Android's SQLite. Every text below is SAMPLE data written for this project (short made-up
-- sentences marked "contoh"/"sampel"/"sample"), not hadith text.
--
-- <imam> is one of: bukhari, muslim, abudaud, tirmidzi, nasai, ibnumajah, ahmad, malik, darimi.
-- Hadiths are numbered NoHdt 1..N per imam (bukhari 8, muslim 7, abudaud 7, tirmidzi 7, nasai 6,
-- ibnumajah 6, ahmad 8, malik 6, darimi 6; 61 in all).
--
-- Words for testing search:
--   "kurma"  (English "dates") occurs in exactly one hadith: muslim 3 (Isi_Indonesia).
--   "pelita" (English "lamp")  occurs in two imams' hadiths: bukhari 2 and tirmidzi 4.
--   "teduh"  (English "shady") occurs only in hd_muallaqot (bukhari 6), so it is found only by
--            the LIKE fallback over hd_muallaqot, never by the full-text search.
-- Other test points: bukhari 5 has a "# Muallaq #" section in its texts; darimi 6 has no English
-- (Isi_English NULL); the translations of the hadiths that have a chain in table sanad bracket
-- the chain's narrators ([Rawi Contoh ...]) in J1..Jn order and quote the saying in "...".
-- hadits_all (the full-text table) is not here: MainActivity.generateFTS builds it from had_agregat.
--
-- Tables (who reads or writes them; what one row is):
--   had_agregat       read by FragmentKitab (reader), FragmentListHadits/FragmentListKumpulan/
--                     FragmentHaditsItem (via MainActivity joins), DataSearchFilter and
--                     FragmentPencarian (search joins), GenerateFts*Callback (copied into hadits_all),
--                     OpenDbIndexCallback19 (pragma table_info -> adaEnglish), MainActivity (count per
--                     imam: select imam as id, count(*) as jumlahHadist ... group by imam ->
--                     OpenDbSuccessCallback); one hadith's texts.
--   hd_muallaqot      read by FragmentPencarian (LIKE fallback when the FTS search finds nothing);
--                     one muallaq (chainless) passage attached to a hadith.
--   fawaid            read by DataSearchFilter/FragmentPencarian (LEFT JOIN), FragmentKitab,
--                     KitabInfoFragment/FragmentFawaid (lists); written by the fawaid update
--                     (ExecDataFawaidCallback); one lesson of one hadith.
--   sumber            read by MainActivity ("select Id, Sumber from sumber" -> OpenDbSuccess13Callback /
--                     OpenDbSumberCallback -> dataSumber, text before the first comma) for the
--                     "versi <sumber> - <NoMapping>" labels (NoLaenRunnable, BindHaditRow,
--                     FragmentHaditsPreviewer, FragmentPencarian) and for MainActivity.derajatSumber
--                     (IdSumber -> grading source, PreviewHaditsSuccessRunnable, HaditsTerkaitAdapter);
--                     one numbering edition / grading source.
--   datakitab_<imam>  read by FragmentDaftarIsi, FragmentBab, MainActivity.namaKitab and the search
--                     joins; written by SQLitePluginKitab (server update); one book of the collection.
--   databab_<imam>    read by FragmentBab, FragmentHaditsItem (chapter-note rows: MainActivity's
--                     loadListDaftarTema is to select *, Keterangan_Bab_Arab AS Content_Arab,
--                     Keterangan_Bab_Indo AS Content_Indonesia; no table has Content_* columns),
--                     MainActivity.namaKitab and the search joins; written by ExecuteSqlBabBlock; one
--                     chapter. ID_Bab is unique within an imam (namaKitab joins on ID_Bab alone).
--   tema_<imam>       read by MainActivity (chapter lists), namaKitab, the search joins; written by
--                     SQLitePluginExecuteSQLTema; one hadith -> chapter assignment.
--   derajat_<imam>    read by FragmentKitab (grade badge), HaditsTerkaitAdapter, the search joins and
--                     the grade filters of FragmentListHadits/FragmentListKumpulan (Derajat LIKE
--                     '%shahih%' / '%hasan%' / '%dhaif%' / '%maudhu%' / none of these); one hadith's
--                     grade (text) and the sumber Id of whoever graded it.
--   mapping_<imam>    read by FragmentKitab/NoLaenRunnable, FragmentHaditsPreviewer, FragmentPencarian
--                     ("nomor lain"); one number of the hadith in another edition (sumber Id).
--   penguat_<imam>    read by FragmentKitab (joined to had_agregat on Nama = imam, NoBanding = NoHdt)
--                     and HaditsTerkaitAdapter; one supporting hadith (Nama is an imam key).
--   rawi              read by MainActivity.getPerawi (by Kode_Rawi) for FragmentKitab.popupRawi and
--                     SanadPreviewer; one narrator with per-book counts bukhari..darimi.
--   komentar_ulama    read by MainActivity.getKomentarImam (by Kode_Rawi) for KomentarImamCallback,
--                     PopupRawiCallback and SanadPreviewer; one scholar's comment (Ulama, Koment).
--   sanad             read by MainActivity: bottomSheetSanad (count of chains -> AdapterPagerSanad
--                     pages), previewJalur (row NoSanad = page -> SanadPreviewer, J1..J10) and
--                     getKodePerawi (J<n> AS Kode_Rawi of chain 1 for the n-th bracketed narrator);
--                     one chain of one hadith.
--   indeks            read by MainActivity.getListIndeks -> FragmentIndeks (ID_Indeks, Judul_Indeks);
--                     one subject of the index.
--   indeks_hadits     read by MainActivity.getDataIndeks/getDataIndeksv2 (joined to had_agregat,
--                     optionally filtered by imam and the derajat union) -> GetDataIndeks*Callback ->
--                     FragmentListHadits (imam, NoHdt, Isi_Indonesia, Isi_English); one hadith of a subject.
--   kumpulan          read by MainActivity.getDataKumpulan/getDataKumpulanv2 (same shape) ->
--                     GetDataKumpulan*Callback -> FragmentListKumpulan; one hadith of a collection.
--   bio_imam          read by MainActivity.fetchBio -> FragmentBioImam (bioContent, HTML); one biography.
--   markah            read/written by MainActivity (add/del/find/unsync), PreviewHaditsLoadRunnable,
--                     MarkahCallback, Unsynch/SendDel/DelMarkah callbacks; one bookmarked hadith.
--   penanda           same for highlights (PenandaCallback, DelPenandaCallback, FragmentPenanda,
--                     PreviewHaditsLoadRunnable); one highlighted span (jenis_text "1" Arabic, "0" translation).
--   catatan_hadits    same for notes (AddCatatanCallback, SendCatatanCallback, UnsynchCatatanSuccessCallback,
--                     FragmentCatatan); one note on a hadith.
--   user_data         written by CheckExpireDateTableCallback (forkey 'tgl' = purchase expiry); a key/value pair.

BEGIN;

-- Hadith texts of the nine books; NoHdt runs 1..N within each imam.
CREATE TABLE had_agregat (imam TEXT, NoHdt INTEGER, Isi_Arab TEXT, Isi_Indonesia TEXT, Isi_Arab_Gundul TEXT, Isi_English TEXT);
INSERT INTO had_agregat (imam, NoHdt, Isi_Arab, Isi_Indonesia, Isi_Arab_Gundul, Isi_English) VALUES
  ('bukhari', 1, 'نَصٌّ تَجْرِيبِيٌّ رَقْمُ 1: هَذِهِ جُمْلَةٌ تَجْرِيبِيَّةٌ عَنِ النِّيَّةِ الْحَسَنَةِ قَبْلَ الْعَمَلِ.', 'Telah menceritakan kepada kami [Rawi Contoh Empat] dari [Rawi Contoh Tiga] dari [Rawi Contoh Dua] dari [Rawi Contoh Satu], ia berkata: "Ini kalimat contoh tentang niat yang baik sebelum bekerja." (Teks sampel Bukhari nomor 1.)', 'نص تجريبي رقم 1: هذه جملة تجريبية عن النية الحسنة قبل العمل.', 'It was narrated to us by [Rawi Contoh Empat] from [Rawi Contoh Tiga] from [Rawi Contoh Dua] from [Rawi Contoh Satu], who said: "This is a sample sentence about a good intention before work." (Sample text Bukhari number 1.)'),
  ('bukhari', 2, 'نَصٌّ تَجْرِيبِيٌّ رَقْمُ 2: هَذِهِ جُمْلَةٌ تَجْرِيبِيَّةٌ عَنْ إِيقَادِ الْمِصْبَاحِ فِي اللَّيْلِ.', 'Diriwayatkan dalam data contoh, ia berkata: "Ini kalimat contoh tentang menyalakan pelita di malam hari." (Teks sampel Bukhari nomor 2.)', 'نص تجريبي رقم 2: هذه جملة تجريبية عن إيقاد المصباح في الليل.', 'It is narrated in the sample data, he said: "This is a sample sentence about lighting a lamp at night." (Sample text Bukhari number 2.)'),
  ('bukhari', 3, 'نَصٌّ تَجْرِيبِيٌّ رَقْمُ 3: هَذِهِ جُمْلَةٌ تَجْرِيبِيَّةٌ عَنِ الصِّدْقِ مَعَ الْجَارِ.', 'Diriwayatkan dalam data contoh, ia berkata: "Ini kalimat contoh tentang berkata jujur kepada tetangga." (Teks sampel Bukhari nomor 3.)', 'نص تجريبي رقم 3: هذه جملة تجريبية عن الصدق مع الجار.', 'It is narrated in the sample data, he said: "This is a sample sentence about speaking honestly to neighbours." (Sample text Bukhari number 3.)'),
  ('bukhari', 4, 'نَصٌّ تَجْرِيبِيٌّ رَقْمُ 4: هَذِهِ جُمْلَةٌ تَجْرِيبِيَّةٌ عَنْ مُسَاعَدَةِ الْمُحْتَاجِ.', 'Diriwayatkan dalam data contoh, ia berkata: "Ini kalimat contoh tentang menolong orang yang sedang kesulitan." (Teks sampel Bukhari nomor 4.)', 'نص تجريبي رقم 4: هذه جملة تجريبية عن مساعدة المحتاج.', 'It is narrated in the sample data, he said: "This is a sample sentence about helping someone in difficulty." (Sample text Bukhari number 4.)'),
  ('bukhari', 5, 'نَصٌّ تَجْرِيبِيٌّ رَقْمُ 5: هَذِهِ جُمْلَةٌ تَجْرِيبِيَّةٌ عَنِ الصَّبْرِ عِنْدَ الِانْتِظَارِ. # Muallaq # وَذُكِرَ فِي هَذَا الْمِثَالِ بِغَيْرِ إِسْنَادٍ: جُمْلَةٌ تَجْرِيبِيَّةٌ مُعَلَّقَةٌ.', 'Diriwayatkan dalam data contoh, ia berkata: "Ini kalimat contoh tentang bersikap sabar ketika menunggu." (Teks sampel Bukhari nomor 5.) # Muallaq # Dalam data contoh ini juga disebutkan tanpa sanad: "Ini kalimat contoh bagian muallaq."', 'نص تجريبي رقم 5: هذه جملة تجريبية عن الصبر عند الانتظار. # Muallaq # وذكر في هذا المثال بغير إسناد: جملة تجريبية معلقة.', 'It is narrated in the sample data, he said: "This is a sample sentence about being patient while waiting." (Sample text Bukhari number 5.) # Muallaq # This sample also mentions without a chain: "This is a sample suspended sentence."'),
  ('bukhari', 6, 'نَصٌّ تَجْرِيبِيٌّ رَقْمُ 6: هَذِهِ جُمْلَةٌ تَجْرِيبِيَّةٌ عَنْ طَلَبِ الْعِلْمِ كُلَّ يَوْمٍ.', 'Diriwayatkan dalam data contoh, ia berkata: "Ini kalimat contoh tentang menuntut ilmu setiap hari." (Teks sampel Bukhari nomor 6.)', 'نص تجريبي رقم 6: هذه جملة تجريبية عن طلب العلم كل يوم.', 'It is narrated in the sample data, he said: "This is a sample sentence about seeking knowledge every day." (Sample text Bukhari number 6.)'),
  ('bukhari', 7, 'نَصٌّ تَجْرِيبِيٌّ رَقْمُ 7: هَذِهِ جُمْلَةٌ تَجْرِيبِيَّةٌ عَنْ مُشَارَكَةِ الطَّعَامِ مَعَ الْأَصْدِقَاءِ.', 'Diriwayatkan dalam data contoh, ia berkata: "Ini kalimat contoh tentang berbagi makanan dengan teman." (Teks sampel Bukhari nomor 7.)', 'نص تجريبي رقم 7: هذه جملة تجريبية عن مشاركة الطعام مع الأصدقاء.', 'It is narrated in the sample data, he said: "This is a sample sentence about sharing food with friends." (Sample text Bukhari number 7.)'),
  ('bukhari', 8, 'نَصٌّ تَجْرِيبِيٌّ رَقْمُ 8: هَذِهِ جُمْلَةٌ تَجْرِيبِيَّةٌ عَنِ السَّلَامِ عِنْدَ دُخُولِ الْبَيْتِ.', 'Diriwayatkan dalam data contoh, ia berkata: "Ini kalimat contoh tentang mengucapkan salam ketika masuk rumah." (Teks sampel Bukhari nomor 8.)', 'نص تجريبي رقم 8: هذه جملة تجريبية عن السلام عند دخول البيت.', 'It is narrated in the sample data, he said: "This is a sample sentence about greeting when entering a house." (Sample text Bukhari number 8.)'),
  ('muslim', 1, 'نَصٌّ تَجْرِيبِيٌّ رَقْمُ 1: هَذِهِ جُمْلَةٌ تَجْرِيبِيَّةٌ عَنْ نَظَافَةِ الْبَيْتِ.', 'Telah menceritakan kepada kami [Rawi Contoh Empat] dari [Rawi Contoh Tiga] dari [Rawi Contoh Dua] dari [Rawi Contoh Satu], ia berkata: "Ini kalimat contoh tentang menjaga kebersihan rumah." (Teks sampel Muslim nomor 1.)', 'نص تجريبي رقم 1: هذه جملة تجريبية عن نظافة البيت.', 'It was narrated to us by [Rawi Contoh Empat] from [Rawi Contoh Tiga] from [Rawi Contoh Dua] from [Rawi Contoh Satu], who said: "This is a sample sentence about keeping the house clean." (Sample text Muslim number 1.)'),
  ('muslim', 2, 'نَصٌّ تَجْرِيبِيٌّ رَقْمُ 2: هَذِهِ جُمْلَةٌ تَجْرِيبِيَّةٌ عَنِ الصِّدْقِ مَعَ الْجَارِ.', 'Diriwayatkan dalam data contoh, ia berkata: "Ini kalimat contoh tentang berkata jujur kepada tetangga." (Teks sampel Muslim nomor 2.)', 'نص تجريبي رقم 2: هذه جملة تجريبية عن الصدق مع الجار.', 'It is narrated in the sample data, he said: "This is a sample sentence about speaking honestly to neighbours." (Sample text Muslim number 2.)'),
  ('muslim', 3, 'نَصٌّ تَجْرِيبِيٌّ رَقْمُ 3: هَذِهِ جُمْلَةٌ تَجْرِيبِيَّةٌ عَنْ أَكْلِ التَّمْرِ فِي الصَّبَاحِ.', 'Diriwayatkan dalam data contoh, ia berkata: "Ini kalimat contoh tentang makan kurma di pagi hari." (Teks sampel Muslim nomor 3.)', 'نص تجريبي رقم 3: هذه جملة تجريبية عن أكل التمر في الصباح.', 'It is narrated in the sample data, he said: "This is a sample sentence about eating dates in the morning." (Sample text Muslim number 3.)'),
  ('muslim', 4, 'نَصٌّ تَجْرِيبِيٌّ رَقْمُ 4: هَذِهِ جُمْلَةٌ تَجْرِيبِيَّةٌ عَنِ الصَّبْرِ عِنْدَ الِانْتِظَارِ.', 'Diriwayatkan dalam data contoh, ia berkata: "Ini kalimat contoh tentang bersikap sabar ketika menunggu." (Teks sampel Muslim nomor 4.)', 'نص تجريبي رقم 4: هذه جملة تجريبية عن الصبر عند الانتظار.', 'It is narrated in the sample data, he said: "This is a sample sentence about being patient while waiting." (Sample text Muslim number 4.)'),
  ('muslim', 5, 'نَصٌّ تَجْرِيبِيٌّ رَقْمُ 5: هَذِهِ جُمْلَةٌ تَجْرِيبِيَّةٌ عَنْ طَلَبِ الْعِلْمِ كُلَّ يَوْمٍ.', 'Diriwayatkan dalam data contoh, ia berkata: "Ini kalimat contoh tentang menuntut ilmu setiap hari." (Teks sampel Muslim nomor 5.)', 'نص تجريبي رقم 5: هذه جملة تجريبية عن طلب العلم كل يوم.', 'It is narrated in the sample data, he said: "This is a sample sentence about seeking knowledge every day." (Sample text Muslim number 5.)'),
  ('muslim', 6, 'نَصٌّ تَجْرِيبِيٌّ رَقْمُ 6: هَذِهِ جُمْلَةٌ تَجْرِيبِيَّةٌ عَنْ مُشَارَكَةِ الطَّعَامِ مَعَ الْأَصْدِقَاءِ.', 'Diriwayatkan dalam data contoh, ia berkata: "Ini kalimat contoh tentang berbagi makanan dengan teman." (Teks sampel Muslim nomor 6.)', 'نص تجريبي رقم 6: هذه جملة تجريبية عن مشاركة الطعام مع الأصدقاء.', 'It is narrated in the sample data, he said: "This is a sample sentence about sharing food with friends." (Sample text Muslim number 6.)'),
  ('muslim', 7, 'نَصٌّ تَجْرِيبِيٌّ رَقْمُ 7: هَذِهِ جُمْلَةٌ تَجْرِيبِيَّةٌ عَنِ السَّلَامِ عِنْدَ دُخُولِ الْبَيْتِ.', 'Diriwayatkan dalam data contoh, ia berkata: "Ini kalimat contoh tentang mengucapkan salam ketika masuk rumah." (Teks sampel Muslim nomor 7.)', 'نص تجريبي رقم 7: هذه جملة تجريبية عن السلام عند دخول البيت.', 'It is narrated in the sample data, he said: "This is a sample sentence about greeting when entering a house." (Sample text Muslim number 7.)'),
  ('abudaud', 1, 'نَصٌّ تَجْرِيبِيٌّ رَقْمُ 1: هَذِهِ جُمْلَةٌ تَجْرِيبِيَّةٌ عَنِ الصِّدْقِ مَعَ الْجَارِ.', 'Diriwayatkan dalam data contoh, ia berkata: "Ini kalimat contoh tentang berkata jujur kepada tetangga." (Teks sampel Abu Daud nomor 1.)', 'نص تجريبي رقم 1: هذه جملة تجريبية عن الصدق مع الجار.', 'It is narrated in the sample data, he said: "This is a sample sentence about speaking honestly to neighbours." (Sample text Abu Daud number 1.)'),
  ('abudaud', 2, 'نَصٌّ تَجْرِيبِيٌّ رَقْمُ 2: هَذِهِ جُمْلَةٌ تَجْرِيبِيَّةٌ عَنْ مُسَاعَدَةِ الْمُحْتَاجِ.', 'Telah menceritakan kepada kami [Rawi Contoh Tiga] dari [Rawi Contoh Dua] dari [Rawi Contoh Satu], ia berkata: "Ini kalimat contoh tentang menolong orang yang sedang kesulitan." (Teks sampel Abu Daud nomor 2.)', 'نص تجريبي رقم 2: هذه جملة تجريبية عن مساعدة المحتاج.', 'It was narrated to us by [Rawi Contoh Tiga] from [Rawi Contoh Dua] from [Rawi Contoh Satu], who said: "This is a sample sentence about helping someone in difficulty." (Sample text Abu Daud number 2.)'),
  ('abudaud', 3, 'نَصٌّ تَجْرِيبِيٌّ رَقْمُ 3: هَذِهِ جُمْلَةٌ تَجْرِيبِيَّةٌ عَنِ الصَّبْرِ عِنْدَ الِانْتِظَارِ.', 'Diriwayatkan dalam data contoh, ia berkata: "Ini kalimat contoh tentang bersikap sabar ketika menunggu." (Teks sampel Abu Daud nomor 3.)', 'نص تجريبي رقم 3: هذه جملة تجريبية عن الصبر عند الانتظار.', 'It is narrated in the sample data, he said: "This is a sample sentence about being patient while waiting." (Sample text Abu Daud number 3.)'),
  ('abudaud', 4, 'نَصٌّ تَجْرِيبِيٌّ رَقْمُ 4: هَذِهِ جُمْلَةٌ تَجْرِيبِيَّةٌ عَنْ طَلَبِ الْعِلْمِ كُلَّ يَوْمٍ.', 'Diriwayatkan dalam data contoh, ia berkata: "Ini kalimat contoh tentang menuntut ilmu setiap hari." (Teks sampel Abu Daud nomor 4.)', 'نص تجريبي رقم 4: هذه جملة تجريبية عن طلب العلم كل يوم.', 'It is narrated in the sample data, he said: "This is a sample sentence about seeking knowledge every day." (Sample text Abu Daud number 4.)'),
  ('abudaud', 5, 'نَصٌّ تَجْرِيبِيٌّ رَقْمُ 5: هَذِهِ جُمْلَةٌ تَجْرِيبِيَّةٌ عَنْ مُشَارَكَةِ الطَّعَامِ مَعَ الْأَصْدِقَاءِ.', 'Diriwayatkan dalam data contoh, ia berkata: "Ini kalimat contoh tentang berbagi makanan dengan teman." (Teks sampel Abu Daud nomor 5.)', 'نص تجريبي رقم 5: هذه جملة تجريبية عن مشاركة الطعام مع الأصدقاء.', 'It is narrated in the sample data, he said: "This is a sample sentence about sharing food with friends." (Sample text Abu Daud number 5.)'),
  ('abudaud', 6, 'نَصٌّ تَجْرِيبِيٌّ رَقْمُ 6: هَذِهِ جُمْلَةٌ تَجْرِيبِيَّةٌ عَنِ السَّلَامِ عِنْدَ دُخُولِ الْبَيْتِ.', 'Diriwayatkan dalam data contoh, ia berkata: "Ini kalimat contoh tentang mengucapkan salam ketika masuk rumah." (Teks sampel Abu Daud nomor 6.)', 'نص تجريبي رقم 6: هذه جملة تجريبية عن السلام عند دخول البيت.', 'It is narrated in the sample data, he said: "This is a sample sentence about greeting when entering a house." (Sample text Abu Daud number 6.)'),
  ('abudaud', 7, 'نَصٌّ تَجْرِيبِيٌّ رَقْمُ 7: هَذِهِ جُمْلَةٌ تَجْرِيبِيَّةٌ عَنِ النِّيَّةِ الْحَسَنَةِ قَبْلَ الْعَمَلِ.', 'Diriwayatkan dalam data contoh, ia berkata: "Ini kalimat contoh tentang niat yang baik sebelum bekerja." (Teks sampel Abu Daud nomor 7.)', 'نص تجريبي رقم 7: هذه جملة تجريبية عن النية الحسنة قبل العمل.', 'It is narrated in the sample data, he said: "This is a sample sentence about a good intention before work." (Sample text Abu Daud number 7.)'),
  ('tirmidzi', 1, 'نَصٌّ تَجْرِيبِيٌّ رَقْمُ 1: هَذِهِ جُمْلَةٌ تَجْرِيبِيَّةٌ عَنْ مُسَاعَدَةِ الْمُحْتَاجِ.', 'Diriwayatkan dalam data contoh, ia berkata: "Ini kalimat contoh tentang menolong orang yang sedang kesulitan." (Teks sampel Tirmidzi nomor 1.)', 'نص تجريبي رقم 1: هذه جملة تجريبية عن مساعدة المحتاج.', 'It is narrated in the sample data, he said: "This is a sample sentence about helping someone in difficulty." (Sample text Tirmidzi number 1.)'),
  ('tirmidzi', 2, 'نَصٌّ تَجْرِيبِيٌّ رَقْمُ 2: هَذِهِ جُمْلَةٌ تَجْرِيبِيَّةٌ عَنِ الصَّبْرِ عِنْدَ الِانْتِظَارِ.', 'Diriwayatkan dalam data contoh, ia berkata: "Ini kalimat contoh tentang bersikap sabar ketika menunggu." (Teks sampel Tirmidzi nomor 2.)', 'نص تجريبي رقم 2: هذه جملة تجريبية عن الصبر عند الانتظار.', 'It is narrated in the sample data, he said: "This is a sample sentence about being patient while waiting." (Sample text Tirmidzi number 2.)'),
  ('tirmidzi', 3, 'نَصٌّ تَجْرِيبِيٌّ رَقْمُ 3: هَذِهِ جُمْلَةٌ تَجْرِيبِيَّةٌ عَنْ طَلَبِ الْعِلْمِ كُلَّ يَوْمٍ.', 'Diriwayatkan dalam data contoh, ia berkata: "Ini kalimat contoh tentang menuntut ilmu setiap hari." (Teks sampel Tirmidzi nomor 3.)', 'نص تجريبي رقم 3: هذه جملة تجريبية عن طلب العلم كل يوم.', 'It is narrated in the sample data, he said: "This is a sample sentence about seeking knowledge every day." (Sample text Tirmidzi number 3.)'),
  ('tirmidzi', 4, 'نَصٌّ تَجْرِيبِيٌّ رَقْمُ 4: هَذِهِ جُمْلَةٌ تَجْرِيبِيَّةٌ عَنْ إِيقَادِ الْمِصْبَاحِ فِي اللَّيْلِ.', 'Telah menceritakan kepada kami [Rawi Contoh Empat] dari [Rawi Contoh Tiga] dari [Rawi Contoh Satu], ia berkata: "Ini kalimat contoh tentang menyalakan pelita di malam hari." (Teks sampel Tirmidzi nomor 4.)', 'نص تجريبي رقم 4: هذه جملة تجريبية عن إيقاد المصباح في الليل.', 'It was narrated to us by [Rawi Contoh Empat] from [Rawi Contoh Tiga] from [Rawi Contoh Satu], who said: "This is a sample sentence about lighting a lamp at night." (Sample text Tirmidzi number 4.)'),
  ('tirmidzi', 5, 'نَصٌّ تَجْرِيبِيٌّ رَقْمُ 5: هَذِهِ جُمْلَةٌ تَجْرِيبِيَّةٌ عَنِ السَّلَامِ عِنْدَ دُخُولِ الْبَيْتِ.', 'Diriwayatkan dalam data contoh, ia berkata: "Ini kalimat contoh tentang mengucapkan salam ketika masuk rumah." (Teks sampel Tirmidzi nomor 5.)', 'نص تجريبي رقم 5: هذه جملة تجريبية عن السلام عند دخول البيت.', 'It is narrated in the sample data, he said: "This is a sample sentence about greeting when entering a house." (Sample text Tirmidzi number 5.)'),
  ('tirmidzi', 6, 'نَصٌّ تَجْرِيبِيٌّ رَقْمُ 6: هَذِهِ جُمْلَةٌ تَجْرِيبِيَّةٌ عَنِ النِّيَّةِ الْحَسَنَةِ قَبْلَ الْعَمَلِ.', 'Diriwayatkan dalam data contoh, ia berkata: "Ini kalimat contoh tentang niat yang baik sebelum bekerja." (Teks sampel Tirmidzi nomor 6.)', 'نص تجريبي رقم 6: هذه جملة تجريبية عن النية الحسنة قبل العمل.', 'It is narrated in the sample data, he said: "This is a sample sentence about a good intention before work." (Sample text Tirmidzi number 6.)'),
  ('tirmidzi', 7, 'نَصٌّ تَجْرِيبِيٌّ رَقْمُ 7: هَذِهِ جُمْلَةٌ تَجْرِيبِيَّةٌ عَنْ نَظَافَةِ الْبَيْتِ.', 'Diriwayatkan dalam data contoh, ia berkata: "Ini kalimat contoh tentang menjaga kebersihan rumah." (Teks sampel Tirmidzi nomor 7.)', 'نص تجريبي رقم 7: هذه جملة تجريبية عن نظافة البيت.', 'It is narrated in the sample data, he said: "This is a sample sentence about keeping the house clean." (Sample text Tirmidzi number 7.)'),
  ('nasai', 1, 'نَصٌّ تَجْرِيبِيٌّ رَقْمُ 1: هَذِهِ جُمْلَةٌ تَجْرِيبِيَّةٌ عَنِ الصَّبْرِ عِنْدَ الِانْتِظَارِ.', 'Diriwayatkan dalam data contoh, ia berkata: "Ini kalimat contoh tentang bersikap sabar ketika menunggu." (Teks sampel Nasai nomor 1.)', 'نص تجريبي رقم 1: هذه جملة تجريبية عن الصبر عند الانتظار.', 'It is narrated in the sample data, he said: "This is a sample sentence about being patient while waiting." (Sample text Nasai number 1.)'),
  ('nasai', 2, 'نَصٌّ تَجْرِيبِيٌّ رَقْمُ 2: هَذِهِ جُمْلَةٌ تَجْرِيبِيَّةٌ عَنْ طَلَبِ الْعِلْمِ كُلَّ يَوْمٍ.', 'Diriwayatkan dalam data contoh, ia berkata: "Ini kalimat contoh tentang menuntut ilmu setiap hari." (Teks sampel Nasai nomor 2.)', 'نص تجريبي رقم 2: هذه جملة تجريبية عن طلب العلم كل يوم.', 'It is narrated in the sample data, he said: "This is a sample sentence about seeking knowledge every day." (Sample text Nasai number 2.)'),
  ('nasai', 3, 'نَصٌّ تَجْرِيبِيٌّ رَقْمُ 3: هَذِهِ جُمْلَةٌ تَجْرِيبِيَّةٌ عَنْ مُشَارَكَةِ الطَّعَامِ مَعَ الْأَصْدِقَاءِ.', 'Diriwayatkan dalam data contoh, ia berkata: "Ini kalimat contoh tentang berbagi makanan dengan teman." (Teks sampel Nasai nomor 3.)', 'نص تجريبي رقم 3: هذه جملة تجريبية عن مشاركة الطعام مع الأصدقاء.', 'It is narrated in the sample data, he said: "This is a sample sentence about sharing food with friends." (Sample text Nasai number 3.)'),
  ('nasai', 4, 'نَصٌّ تَجْرِيبِيٌّ رَقْمُ 4: هَذِهِ جُمْلَةٌ تَجْرِيبِيَّةٌ عَنِ السَّلَامِ عِنْدَ دُخُولِ الْبَيْتِ.', 'Diriwayatkan dalam data contoh, ia berkata: "Ini kalimat contoh tentang mengucapkan salam ketika masuk rumah." (Teks sampel Nasai nomor 4.)', 'نص تجريبي رقم 4: هذه جملة تجريبية عن السلام عند دخول البيت.', 'It is narrated in the sample data, he said: "This is a sample sentence about greeting when entering a house." (Sample text Nasai number 4.)'),
  ('nasai', 5, 'نَصٌّ تَجْرِيبِيٌّ رَقْمُ 5: هَذِهِ جُمْلَةٌ تَجْرِيبِيَّةٌ عَنِ النِّيَّةِ الْحَسَنَةِ قَبْلَ الْعَمَلِ.', 'Diriwayatkan dalam data contoh, ia berkata: "Ini kalimat contoh tentang niat yang baik sebelum bekerja." (Teks sampel Nasai nomor 5.)', 'نص تجريبي رقم 5: هذه جملة تجريبية عن النية الحسنة قبل العمل.', 'It is narrated in the sample data, he said: "This is a sample sentence about a good intention before work." (Sample text Nasai number 5.)'),
  ('nasai', 6, 'نَصٌّ تَجْرِيبِيٌّ رَقْمُ 6: هَذِهِ جُمْلَةٌ تَجْرِيبِيَّةٌ عَنْ نَظَافَةِ الْبَيْتِ.', 'Diriwayatkan dalam data contoh, ia berkata: "Ini kalimat contoh tentang menjaga kebersihan rumah." (Teks sampel Nasai nomor 6.)', 'نص تجريبي رقم 6: هذه جملة تجريبية عن نظافة البيت.', 'It is narrated in the sample data, he said: "This is a sample sentence about keeping the house clean." (Sample text Nasai number 6.)'),
  ('ibnumajah', 1, 'نَصٌّ تَجْرِيبِيٌّ رَقْمُ 1: هَذِهِ جُمْلَةٌ تَجْرِيبِيَّةٌ عَنْ طَلَبِ الْعِلْمِ كُلَّ يَوْمٍ.', 'Diriwayatkan dalam data contoh, ia berkata: "Ini kalimat contoh tentang menuntut ilmu setiap hari." (Teks sampel Ibnu Majah nomor 1.)', 'نص تجريبي رقم 1: هذه جملة تجريبية عن طلب العلم كل يوم.', 'It is narrated in the sample data, he said: "This is a sample sentence about seeking knowledge every day." (Sample text Ibnu Majah number 1.)'),
  ('ibnumajah', 2, 'نَصٌّ تَجْرِيبِيٌّ رَقْمُ 2: هَذِهِ جُمْلَةٌ تَجْرِيبِيَّةٌ عَنْ مُشَارَكَةِ الطَّعَامِ مَعَ الْأَصْدِقَاءِ.', 'Diriwayatkan dalam data contoh, ia berkata: "Ini kalimat contoh tentang berbagi makanan dengan teman." (Teks sampel Ibnu Majah nomor 2.)', 'نص تجريبي رقم 2: هذه جملة تجريبية عن مشاركة الطعام مع الأصدقاء.', 'It is narrated in the sample data, he said: "This is a sample sentence about sharing food with friends." (Sample text Ibnu Majah number 2.)'),
  ('ibnumajah', 3, 'نَصٌّ تَجْرِيبِيٌّ رَقْمُ 3: هَذِهِ جُمْلَةٌ تَجْرِيبِيَّةٌ عَنِ السَّلَامِ عِنْدَ دُخُولِ الْبَيْتِ.', 'Diriwayatkan dalam data contoh, ia berkata: "Ini kalimat contoh tentang mengucapkan salam ketika masuk rumah." (Teks sampel Ibnu Majah nomor 3.)', 'نص تجريبي رقم 3: هذه جملة تجريبية عن السلام عند دخول البيت.', 'It is narrated in the sample data, he said: "This is a sample sentence about greeting when entering a house." (Sample text Ibnu Majah number 3.)'),
  ('ibnumajah', 4, 'نَصٌّ تَجْرِيبِيٌّ رَقْمُ 4: هَذِهِ جُمْلَةٌ تَجْرِيبِيَّةٌ عَنِ النِّيَّةِ الْحَسَنَةِ قَبْلَ الْعَمَلِ.', 'Diriwayatkan dalam data contoh, ia berkata: "Ini kalimat contoh tentang niat yang baik sebelum bekerja." (Teks sampel Ibnu Majah nomor 4.)', 'نص تجريبي رقم 4: هذه جملة تجريبية عن النية الحسنة قبل العمل.', 'It is narrated in the sample data, he said: "This is a sample sentence about a good intention before work." (Sample text Ibnu Majah number 4.)'),
  ('ibnumajah', 5, 'نَصٌّ تَجْرِيبِيٌّ رَقْمُ 5: هَذِهِ جُمْلَةٌ تَجْرِيبِيَّةٌ عَنْ نَظَافَةِ الْبَيْتِ.', 'Diriwayatkan dalam data contoh, ia berkata: "Ini kalimat contoh tentang menjaga kebersihan rumah." (Teks sampel Ibnu Majah nomor 5.)', 'نص تجريبي رقم 5: هذه جملة تجريبية عن نظافة البيت.', 'It is narrated in the sample data, he said: "This is a sample sentence about keeping the house clean." (Sample text Ibnu Majah number 5.)'),
  ('ibnumajah', 6, 'نَصٌّ تَجْرِيبِيٌّ رَقْمُ 6: هَذِهِ جُمْلَةٌ تَجْرِيبِيَّةٌ عَنِ الصِّدْقِ مَعَ الْجَارِ.', 'Diriwayatkan dalam data contoh, ia berkata: "Ini kalimat contoh tentang berkata jujur kepada tetangga." (Teks sampel Ibnu Majah nomor 6.)', 'نص تجريبي رقم 6: هذه جملة تجريبية عن الصدق مع الجار.', 'It is narrated in the sample data, he said: "This is a sample sentence about speaking honestly to neighbours." (Sample text Ibnu Majah number 6.)'),
  ('ahmad', 1, 'نَصٌّ تَجْرِيبِيٌّ رَقْمُ 1: هَذِهِ جُمْلَةٌ تَجْرِيبِيَّةٌ عَنْ مُشَارَكَةِ الطَّعَامِ مَعَ الْأَصْدِقَاءِ.', 'Diriwayatkan dalam data contoh, ia berkata: "Ini kalimat contoh tentang berbagi makanan dengan teman." (Teks sampel Ahmad nomor 1.)', 'نص تجريبي رقم 1: هذه جملة تجريبية عن مشاركة الطعام مع الأصدقاء.', 'It is narrated in the sample data, he said: "This is a sample sentence about sharing food with friends." (Sample text Ahmad number 1.)'),
  ('ahmad', 2, 'نَصٌّ تَجْرِيبِيٌّ رَقْمُ 2: هَذِهِ جُمْلَةٌ تَجْرِيبِيَّةٌ عَنِ السَّلَامِ عِنْدَ دُخُولِ الْبَيْتِ.', 'Diriwayatkan dalam data contoh, ia berkata: "Ini kalimat contoh tentang mengucapkan salam ketika masuk rumah." (Teks sampel Ahmad nomor 2.)', 'نص تجريبي رقم 2: هذه جملة تجريبية عن السلام عند دخول البيت.', 'It is narrated in the sample data, he said: "This is a sample sentence about greeting when entering a house." (Sample text Ahmad number 2.)'),
  ('ahmad', 3, 'نَصٌّ تَجْرِيبِيٌّ رَقْمُ 3: هَذِهِ جُمْلَةٌ تَجْرِيبِيَّةٌ عَنِ النِّيَّةِ الْحَسَنَةِ قَبْلَ الْعَمَلِ.', 'Telah menceritakan kepada kami [Rawi Contoh Empat] dari [Rawi Contoh Dua] dari [Rawi Contoh Satu], ia berkata: "Ini kalimat contoh tentang niat yang baik sebelum bekerja." (Teks sampel Ahmad nomor 3.)', 'نص تجريبي رقم 3: هذه جملة تجريبية عن النية الحسنة قبل العمل.', 'It was narrated to us by [Rawi Contoh Empat] from [Rawi Contoh Dua] from [Rawi Contoh Satu], who said: "This is a sample sentence about a good intention before work." (Sample text Ahmad number 3.)'),
  ('ahmad', 4, 'نَصٌّ تَجْرِيبِيٌّ رَقْمُ 4: هَذِهِ جُمْلَةٌ تَجْرِيبِيَّةٌ عَنْ نَظَافَةِ الْبَيْتِ.', 'Diriwayatkan dalam data contoh, ia berkata: "Ini kalimat contoh tentang menjaga kebersihan rumah." (Teks sampel Ahmad nomor 4.)', 'نص تجريبي رقم 4: هذه جملة تجريبية عن نظافة البيت.', 'It is narrated in the sample data, he said: "This is a sample sentence about keeping the house clean." (Sample text Ahmad number 4.)'),
  ('ahmad', 5, 'نَصٌّ تَجْرِيبِيٌّ رَقْمُ 5: هَذِهِ جُمْلَةٌ تَجْرِيبِيَّةٌ عَنِ الصِّدْقِ مَعَ الْجَارِ.', 'Diriwayatkan dalam data contoh, ia berkata: "Ini kalimat contoh tentang berkata jujur kepada tetangga." (Teks sampel Ahmad nomor 5.)', 'نص تجريبي رقم 5: هذه جملة تجريبية عن الصدق مع الجار.', 'It is narrated in the sample data, he said: "This is a sample sentence about speaking honestly to neighbours." (Sample text Ahmad number 5.)'),
  ('ahmad', 6, 'نَصٌّ تَجْرِيبِيٌّ رَقْمُ 6: هَذِهِ جُمْلَةٌ تَجْرِيبِيَّةٌ عَنْ مُسَاعَدَةِ الْمُحْتَاجِ.', 'Diriwayatkan dalam data contoh, ia berkata: "Ini kalimat contoh tentang menolong orang yang sedang kesulitan." (Teks sampel Ahmad nomor 6.)', 'نص تجريبي رقم 6: هذه جملة تجريبية عن مساعدة المحتاج.', 'It is narrated in the sample data, he said: "This is a sample sentence about helping someone in difficulty." (Sample text Ahmad number 6.)'),
  ('ahmad', 7, 'نَصٌّ تَجْرِيبِيٌّ رَقْمُ 7: هَذِهِ جُمْلَةٌ تَجْرِيبِيَّةٌ عَنِ الصَّبْرِ عِنْدَ الِانْتِظَارِ.', 'Diriwayatkan dalam data contoh, ia berkata: "Ini kalimat contoh tentang bersikap sabar ketika menunggu." (Teks sampel Ahmad nomor 7.)', 'نص تجريبي رقم 7: هذه جملة تجريبية عن الصبر عند الانتظار.', 'It is narrated in the sample data, he said: "This is a sample sentence about being patient while waiting." (Sample text Ahmad number 7.)'),
  ('ahmad', 8, 'نَصٌّ تَجْرِيبِيٌّ رَقْمُ 8: هَذِهِ جُمْلَةٌ تَجْرِيبِيَّةٌ عَنْ طَلَبِ الْعِلْمِ كُلَّ يَوْمٍ.', 'Diriwayatkan dalam data contoh, ia berkata: "Ini kalimat contoh tentang menuntut ilmu setiap hari." (Teks sampel Ahmad nomor 8.)', 'نص تجريبي رقم 8: هذه جملة تجريبية عن طلب العلم كل يوم.', 'It is narrated in the sample data, he said: "This is a sample sentence about seeking knowledge every day." (Sample text Ahmad number 8.)'),
  ('malik', 1, 'نَصٌّ تَجْرِيبِيٌّ رَقْمُ 1: هَذِهِ جُمْلَةٌ تَجْرِيبِيَّةٌ عَنِ السَّلَامِ عِنْدَ دُخُولِ الْبَيْتِ.', 'Telah menceritakan kepada kami [Rawi Contoh Tiga] dari [Rawi Contoh Satu], ia berkata: "Ini kalimat contoh tentang mengucapkan salam ketika masuk rumah." (Teks sampel Malik nomor 1.)', 'نص تجريبي رقم 1: هذه جملة تجريبية عن السلام عند دخول البيت.', 'It was narrated to us by [Rawi Contoh Tiga] from [Rawi Contoh Satu], who said: "This is a sample sentence about greeting when entering a house." (Sample text Malik number 1.)'),
  ('malik', 2, 'نَصٌّ تَجْرِيبِيٌّ رَقْمُ 2: هَذِهِ جُمْلَةٌ تَجْرِيبِيَّةٌ عَنِ النِّيَّةِ الْحَسَنَةِ قَبْلَ الْعَمَلِ.', 'Diriwayatkan dalam data contoh, ia berkata: "Ini kalimat contoh tentang niat yang baik sebelum bekerja." (Teks sampel Malik nomor 2.)', 'نص تجريبي رقم 2: هذه جملة تجريبية عن النية الحسنة قبل العمل.', 'It is narrated in the sample data, he said: "This is a sample sentence about a good intention before work." (Sample text Malik number 2.)'),
  ('malik', 3, 'نَصٌّ تَجْرِيبِيٌّ رَقْمُ 3: هَذِهِ جُمْلَةٌ تَجْرِيبِيَّةٌ عَنْ نَظَافَةِ الْبَيْتِ.', 'Diriwayatkan dalam data contoh, ia berkata: "Ini kalimat contoh tentang menjaga kebersihan rumah." (Teks sampel Malik nomor 3.)', 'نص تجريبي رقم 3: هذه جملة تجريبية عن نظافة البيت.', 'It is narrated in the sample data, he said: "This is a sample sentence about keeping the house clean." (Sample text Malik number 3.)'),
  ('malik', 4, 'نَصٌّ تَجْرِيبِيٌّ رَقْمُ 4: هَذِهِ جُمْلَةٌ تَجْرِيبِيَّةٌ عَنِ الصِّدْقِ مَعَ الْجَارِ.', 'Diriwayatkan dalam data contoh, ia berkata: "Ini kalimat contoh tentang berkata jujur kepada tetangga." (Teks sampel Malik nomor 4.)', 'نص تجريبي رقم 4: هذه جملة تجريبية عن الصدق مع الجار.', 'It is narrated in the sample data, he said: "This is a sample sentence about speaking honestly to neighbours." (Sample text Malik number 4.)'),
  ('malik', 5, 'نَصٌّ تَجْرِيبِيٌّ رَقْمُ 5: هَذِهِ جُمْلَةٌ تَجْرِيبِيَّةٌ عَنْ مُسَاعَدَةِ الْمُحْتَاجِ.', 'Diriwayatkan dalam data contoh, ia berkata: "Ini kalimat contoh tentang menolong orang yang sedang kesulitan." (Teks sampel Malik nomor 5.)', 'نص تجريبي رقم 5: هذه جملة تجريبية عن مساعدة المحتاج.', 'It is narrated in the sample data, he said: "This is a sample sentence about helping someone in difficulty." (Sample text Malik number 5.)'),
  ('malik', 6, 'نَصٌّ تَجْرِيبِيٌّ رَقْمُ 6: هَذِهِ جُمْلَةٌ تَجْرِيبِيَّةٌ عَنِ الصَّبْرِ عِنْدَ الِانْتِظَارِ.', 'Diriwayatkan dalam data contoh, ia berkata: "Ini kalimat contoh tentang bersikap sabar ketika menunggu." (Teks sampel Malik nomor 6.)', 'نص تجريبي رقم 6: هذه جملة تجريبية عن الصبر عند الانتظار.', 'It is narrated in the sample data, he said: "This is a sample sentence about being patient while waiting." (Sample text Malik number 6.)'),
  ('darimi', 1, 'نَصٌّ تَجْرِيبِيٌّ رَقْمُ 1: هَذِهِ جُمْلَةٌ تَجْرِيبِيَّةٌ عَنِ النِّيَّةِ الْحَسَنَةِ قَبْلَ الْعَمَلِ.', 'Diriwayatkan dalam data contoh, ia berkata: "Ini kalimat contoh tentang niat yang baik sebelum bekerja." (Teks sampel Darimi nomor 1.)', 'نص تجريبي رقم 1: هذه جملة تجريبية عن النية الحسنة قبل العمل.', 'It is narrated in the sample data, he said: "This is a sample sentence about a good intention before work." (Sample text Darimi number 1.)'),
  ('darimi', 2, 'نَصٌّ تَجْرِيبِيٌّ رَقْمُ 2: هَذِهِ جُمْلَةٌ تَجْرِيبِيَّةٌ عَنْ نَظَافَةِ الْبَيْتِ.', 'Diriwayatkan dalam data contoh, ia berkata: "Ini kalimat contoh tentang menjaga kebersihan rumah." (Teks sampel Darimi nomor 2.)', 'نص تجريبي رقم 2: هذه جملة تجريبية عن نظافة البيت.', 'It is narrated in the sample data, he said: "This is a sample sentence about keeping the house clean." (Sample text Darimi number 2.)'),
  ('darimi', 3, 'نَصٌّ تَجْرِيبِيٌّ رَقْمُ 3: هَذِهِ جُمْلَةٌ تَجْرِيبِيَّةٌ عَنِ الصِّدْقِ مَعَ الْجَارِ.', 'Diriwayatkan dalam data contoh, ia berkata: "Ini kalimat contoh tentang berkata jujur kepada tetangga." (Teks sampel Darimi nomor 3.)', 'نص تجريبي رقم 3: هذه جملة تجريبية عن الصدق مع الجار.', 'It is narrated in the sample data, he said: "This is a sample sentence about speaking honestly to neighbours." (Sample text Darimi number 3.)'),
  ('darimi', 4, 'نَصٌّ تَجْرِيبِيٌّ رَقْمُ 4: هَذِهِ جُمْلَةٌ تَجْرِيبِيَّةٌ عَنْ مُسَاعَدَةِ الْمُحْتَاجِ.', 'Diriwayatkan dalam data contoh, ia berkata: "Ini kalimat contoh tentang menolong orang yang sedang kesulitan." (Teks sampel Darimi nomor 4.)', 'نص تجريبي رقم 4: هذه جملة تجريبية عن مساعدة المحتاج.', 'It is narrated in the sample data, he said: "This is a sample sentence about helping someone in difficulty." (Sample text Darimi number 4.)'),
  ('darimi', 5, 'نَصٌّ تَجْرِيبِيٌّ رَقْمُ 5: هَذِهِ جُمْلَةٌ تَجْرِيبِيَّةٌ عَنِ الصَّبْرِ عِنْدَ الِانْتِظَارِ.', 'Diriwayatkan dalam data contoh, ia berkata: "Ini kalimat contoh tentang bersikap sabar ketika menunggu." (Teks sampel Darimi nomor 5.)', 'نص تجريبي رقم 5: هذه جملة تجريبية عن الصبر عند الانتظار.', 'It is narrated in the sample data, he said: "This is a sample sentence about being patient while waiting." (Sample text Darimi number 5.)'),
  ('darimi', 6, 'نَصٌّ تَجْرِيبِيٌّ رَقْمُ 6: هَذِهِ جُمْلَةٌ تَجْرِيبِيَّةٌ عَنْ طَلَبِ الْعِلْمِ كُلَّ يَوْمٍ.', 'Diriwayatkan dalam data contoh, ia berkata: "Ini kalimat contoh tentang menuntut ilmu setiap hari." (Teks sampel Darimi nomor 6.)', 'نص تجريبي رقم 6: هذه جملة تجريبية عن طلب العلم كل يوم.', NULL);

-- Muallaq (chainless) passages, searched with LIKE when the full-text search finds nothing.
CREATE TABLE hd_muallaqot (imam TEXT, NoHdt INTEGER, Isi_Arab TEXT, Isi_Indonesia TEXT, Isi_Arab_Gundul TEXT, Isi_English TEXT);
INSERT INTO hd_muallaqot (imam, NoHdt, Isi_Arab, Isi_Indonesia, Isi_Arab_Gundul, Isi_English) VALUES
  ('bukhari', 5, 'وَذُكِرَ فِي هَذَا الْمِثَالِ بِغَيْرِ إِسْنَادٍ: جُمْلَةٌ تَجْرِيبِيَّةٌ مُعَلَّقَةٌ.', 'Dalam data contoh ini juga disebutkan tanpa sanad: "Ini kalimat contoh bagian muallaq."', 'وذكر في هذا المثال بغير إسناد: جملة تجريبية معلقة.', 'This sample also mentions without a chain: "This is a sample suspended sentence."'),
  ('bukhari', 6, 'وَقَالَ فِي هَذَا الْمِثَالِ: جُمْلَةٌ تَجْرِيبِيَّةٌ عَنِ الظِّلِّ.', 'Disebutkan dalam data contoh tanpa sanad: "Ini kalimat contoh tentang tempat yang teduh."', 'وقال في هذا المثال: جملة تجريبية عن الظل.', 'Mentioned in the sample data without a chain: "This is a sample sentence about a shady place."'),
  ('muslim', 2, 'وَيُرْوَى فِي هَذَا الْمِثَالِ: جُمْلَةٌ تَجْرِيبِيَّةٌ قَصِيرَةٌ.', 'Diriwayatkan dalam data contoh tanpa sanad: "Ini kalimat contoh yang pendek."', 'ويروى في هذا المثال: جملة تجريبية قصيرة.', 'Narrated in the sample data without a chain: "This is a short sample sentence."');

-- Lessons drawn from a hadith; at most one row per (imam, NoHdt), since searches LEFT JOIN it.
CREATE TABLE fawaid (imam TEXT, NoHdt INTEGER, fawaid TEXT);
INSERT INTO fawaid (imam, NoHdt, fawaid) VALUES
  ('bukhari', 1, 'Faedah contoh: teks ini hanya data sampel untuk menampilkan faedah hadits.'),
  ('bukhari', 3, 'Faedah contoh kedua: data sampel untuk daftar faedah.'),
  ('muslim', 2, 'Faedah contoh: kalimat sampel tentang pelajaran dari hadits ini.'),
  ('abudaud', 1, 'Faedah contoh: data sampel yang boleh diganti.'),
  ('ahmad', 4, 'Faedah contoh: satu baris sampel lagi untuk pengujian.');

-- Sources: numbering editions (mapping_*.IdSumber) and grading sources (derajat_*.IdSumber).
-- Ids must run 1..count without gaps (dataSumber is an array of count + 1); malik uses 4 and 5.
CREATE TABLE sumber (Id INTEGER, Sumber TEXT);
INSERT INTO sumber (Id, Sumber) VALUES
  (1, 'Sumber Contoh Satu, edisi sampel'),
  (2, 'Sumber Contoh Dua, edisi sampel'),
  (3, 'Sumber Contoh Tiga, edisi sampel'),
  (4, 'Sumber Contoh Empat, edisi sampel'),
  (5, 'Sumber Contoh Lima, edisi sampel');

-- ===== bukhari =====
CREATE TABLE datakitab_bukhari (ID_Kitab INTEGER, Kitab_Indonesia TEXT, Kitab_Arab TEXT, Kitab_English TEXT);
INSERT INTO datakitab_bukhari (ID_Kitab, Kitab_Indonesia, Kitab_Arab, Kitab_English) VALUES
  (1, 'Kitab Contoh Pertama: Niat dan Amal', 'كِتَابٌ تَجْرِيبِيٌّ أَوَّلُ: النِّيَّةُ وَالْعَمَلُ', 'Sample Book One: Intention and Deeds'),
  (2, 'Kitab Contoh Kedua: Adab Sehari-hari', 'كِتَابٌ تَجْرِيبِيٌّ ثَانٍ: الْآدَابُ الْيَوْمِيَّةُ', 'Sample Book Two: Daily Manners');
CREATE TABLE databab_bukhari (ID_Kitab INTEGER, ID_Bab INTEGER, Bab_Indonesia TEXT, Bab_Arab TEXT, Bab_English TEXT, Keterangan_Bab_Arab TEXT, Keterangan_Bab_Indo TEXT, Keterangan_Bab_English TEXT);
INSERT INTO databab_bukhari (ID_Kitab, ID_Bab, Bab_Indonesia, Bab_Arab, Bab_English, Keterangan_Bab_Arab, Keterangan_Bab_Indo, Keterangan_Bab_English) VALUES
  (1, 1, 'Bab contoh tentang niat', 'بَابٌ تَجْرِيبِيٌّ فِي النِّيَّةِ', 'Sample chapter on intention', 'تَعْلِيقٌ تَجْرِيبِيٌّ عَلَى هَذَا الْبَابِ.', 'Keterangan contoh untuk bab ini.', 'A sample note on this chapter.'),
  (1, 2, 'Bab contoh tentang amal', 'بَابٌ تَجْرِيبِيٌّ فِي الْعَمَلِ', 'Sample chapter on deeds', '', '', ''),
  (2, 3, 'Bab contoh tentang adab', 'بَابٌ تَجْرِيبِيٌّ فِي الْأَدَبِ', 'Sample chapter on manners', '', '', '');
CREATE TABLE tema_bukhari (ID_Kitab INTEGER, ID_Bab INTEGER, NoHdt INTEGER);
INSERT INTO tema_bukhari (ID_Kitab, ID_Bab, NoHdt) VALUES
  (1, 1, 1),
  (1, 1, 2),
  (1, 2, 3),
  (1, 2, 4),
  (1, 2, 5),
  (2, 3, 6),
  (2, 3, 7),
  (2, 3, 8);
CREATE TABLE derajat_bukhari (NoHdt INTEGER, Derajat TEXT, IdSumber INTEGER);
INSERT INTO derajat_bukhari (NoHdt, Derajat, IdSumber) VALUES
  (1, 'Shahih', 2),
  (2, 'Shahih', 3),
  (3, 'Shahih', 1),
  (4, 'Shahih', 2),
  (5, 'Shahih', 3),
  (6, 'Shahih', 1),
  (7, 'Shahih', 2),
  (8, 'Shahih', 3);
CREATE TABLE mapping_bukhari (NoHdt INTEGER, NoMapping INTEGER, IdSumber INTEGER);
INSERT INTO mapping_bukhari (NoHdt, NoMapping, IdSumber) VALUES (1, 11, 2), (2, 21, 3), (2, 22, 3);
CREATE TABLE penguat_bukhari (NoHdt INTEGER, Nama TEXT, NoBanding INTEGER, NoUrut INTEGER);
INSERT INTO penguat_bukhari (NoHdt, Nama, NoBanding, NoUrut) VALUES
  (1, 'muslim', 1, 1),
  (1, 'abudaud', 2, 2),
  (2, 'tirmidzi', 4, 1);

-- ===== muslim =====
CREATE TABLE datakitab_muslim (ID_Kitab INTEGER, Kitab_Indonesia TEXT, Kitab_Arab TEXT, Kitab_English TEXT);
INSERT INTO datakitab_muslim (ID_Kitab, Kitab_Indonesia, Kitab_Arab, Kitab_English) VALUES
  (1, 'Kitab Contoh Pertama: Niat dan Amal', 'كِتَابٌ تَجْرِيبِيٌّ أَوَّلُ: النِّيَّةُ وَالْعَمَلُ', 'Sample Book One: Intention and Deeds'),
  (2, 'Kitab Contoh Kedua: Adab Sehari-hari', 'كِتَابٌ تَجْرِيبِيٌّ ثَانٍ: الْآدَابُ الْيَوْمِيَّةُ', 'Sample Book Two: Daily Manners');
CREATE TABLE databab_muslim (ID_Kitab INTEGER, ID_Bab INTEGER, Bab_Indonesia TEXT, Bab_Arab TEXT, Bab_English TEXT, Keterangan_Bab_Arab TEXT, Keterangan_Bab_Indo TEXT, Keterangan_Bab_English TEXT);
INSERT INTO databab_muslim (ID_Kitab, ID_Bab, Bab_Indonesia, Bab_Arab, Bab_English, Keterangan_Bab_Arab, Keterangan_Bab_Indo, Keterangan_Bab_English) VALUES
  (1, 1, 'Bab contoh tentang niat', 'بَابٌ تَجْرِيبِيٌّ فِي النِّيَّةِ', 'Sample chapter on intention', 'تَعْلِيقٌ تَجْرِيبِيٌّ عَلَى هَذَا الْبَابِ.', 'Keterangan contoh untuk bab ini.', 'A sample note on this chapter.'),
  (1, 2, 'Bab contoh tentang amal', 'بَابٌ تَجْرِيبِيٌّ فِي الْعَمَلِ', 'Sample chapter on deeds', '', '', ''),
  (2, 3, 'Bab contoh tentang adab', 'بَابٌ تَجْرِيبِيٌّ فِي الْأَدَبِ', 'Sample chapter on manners', '', '', '');
CREATE TABLE tema_muslim (ID_Kitab INTEGER, ID_Bab INTEGER, NoHdt INTEGER);
INSERT INTO tema_muslim (ID_Kitab, ID_Bab, NoHdt) VALUES
  (1, 1, 1),
  (1, 1, 2),
  (1, 2, 3),
  (1, 2, 4),
  (2, 3, 5),
  (2, 3, 6),
  (2, 3, 7);
CREATE TABLE derajat_muslim (NoHdt INTEGER, Derajat TEXT, IdSumber INTEGER);
INSERT INTO derajat_muslim (NoHdt, Derajat, IdSumber) VALUES
  (1, 'Shahih', 3),
  (2, 'Shahih', 1),
  (3, 'Shahih', 2),
  (4, 'Shahih', 3),
  (5, 'Shahih', 1),
  (6, 'Shahih', 2),
  (7, 'Shahih', 3);
CREATE TABLE mapping_muslim (NoHdt INTEGER, NoMapping INTEGER, IdSumber INTEGER);
INSERT INTO mapping_muslim (NoHdt, NoMapping, IdSumber) VALUES (1, 11, 3), (2, 21, 1), (2, 22, 1);
CREATE TABLE penguat_muslim (NoHdt INTEGER, Nama TEXT, NoBanding INTEGER, NoUrut INTEGER);
INSERT INTO penguat_muslim (NoHdt, Nama, NoBanding, NoUrut) VALUES
  (1, 'abudaud', 1, 1),
  (1, 'tirmidzi', 2, 2);

-- ===== abudaud =====
CREATE TABLE datakitab_abudaud (ID_Kitab INTEGER, Kitab_Indonesia TEXT, Kitab_Arab TEXT, Kitab_English TEXT);
INSERT INTO datakitab_abudaud (ID_Kitab, Kitab_Indonesia, Kitab_Arab, Kitab_English) VALUES
  (1, 'Kitab Contoh Pertama: Niat dan Amal', 'كِتَابٌ تَجْرِيبِيٌّ أَوَّلُ: النِّيَّةُ وَالْعَمَلُ', 'Sample Book One: Intention and Deeds'),
  (2, 'Kitab Contoh Kedua: Adab Sehari-hari', 'كِتَابٌ تَجْرِيبِيٌّ ثَانٍ: الْآدَابُ الْيَوْمِيَّةُ', 'Sample Book Two: Daily Manners');
CREATE TABLE databab_abudaud (ID_Kitab INTEGER, ID_Bab INTEGER, Bab_Indonesia TEXT, Bab_Arab TEXT, Bab_English TEXT, Keterangan_Bab_Arab TEXT, Keterangan_Bab_Indo TEXT, Keterangan_Bab_English TEXT);
INSERT INTO databab_abudaud (ID_Kitab, ID_Bab, Bab_Indonesia, Bab_Arab, Bab_English, Keterangan_Bab_Arab, Keterangan_Bab_Indo, Keterangan_Bab_English) VALUES
  (1, 1, 'Bab contoh tentang niat', 'بَابٌ تَجْرِيبِيٌّ فِي النِّيَّةِ', 'Sample chapter on intention', 'تَعْلِيقٌ تَجْرِيبِيٌّ عَلَى هَذَا الْبَابِ.', 'Keterangan contoh untuk bab ini.', 'A sample note on this chapter.'),
  (1, 2, 'Bab contoh tentang amal', 'بَابٌ تَجْرِيبِيٌّ فِي الْعَمَلِ', 'Sample chapter on deeds', '', '', ''),
  (2, 3, 'Bab contoh tentang adab', 'بَابٌ تَجْرِيبِيٌّ فِي الْأَدَبِ', 'Sample chapter on manners', '', '', '');
CREATE TABLE tema_abudaud (ID_Kitab INTEGER, ID_Bab INTEGER, NoHdt INTEGER);
INSERT INTO tema_abudaud (ID_Kitab, ID_Bab, NoHdt) VALUES
  (1, 1, 1),
  (1, 1, 2),
  (1, 2, 3),
  (1, 2, 4),
  (2, 3, 5),
  (2, 3, 6),
  (2, 3, 7);
CREATE TABLE derajat_abudaud (NoHdt INTEGER, Derajat TEXT, IdSumber INTEGER);
INSERT INTO derajat_abudaud (NoHdt, Derajat, IdSumber) VALUES
  (1, 'Hasan', 1),
  (2, 'Syadz', 2),
  (3, 'Shahih', 3),
  (4, 'Hasan', 1),
  (5, 'Dhaif', 2),
  (6, 'Hasan Shahih', 3),
  (7, 'Shahih', 1);
CREATE TABLE mapping_abudaud (NoHdt INTEGER, NoMapping INTEGER, IdSumber INTEGER);
INSERT INTO mapping_abudaud (NoHdt, NoMapping, IdSumber) VALUES (1, 11, 1), (2, 21, 2), (2, 22, 2);
CREATE TABLE penguat_abudaud (NoHdt INTEGER, Nama TEXT, NoBanding INTEGER, NoUrut INTEGER);
INSERT INTO penguat_abudaud (NoHdt, Nama, NoBanding, NoUrut) VALUES
  (1, 'tirmidzi', 1, 1),
  (1, 'nasai', 2, 2);

-- ===== tirmidzi =====
CREATE TABLE datakitab_tirmidzi (ID_Kitab INTEGER, Kitab_Indonesia TEXT, Kitab_Arab TEXT, Kitab_English TEXT);
INSERT INTO datakitab_tirmidzi (ID_Kitab, Kitab_Indonesia, Kitab_Arab, Kitab_English) VALUES
  (1, 'Kitab Contoh Pertama: Niat dan Amal', 'كِتَابٌ تَجْرِيبِيٌّ أَوَّلُ: النِّيَّةُ وَالْعَمَلُ', 'Sample Book One: Intention and Deeds'),
  (2, 'Kitab Contoh Kedua: Adab Sehari-hari', 'كِتَابٌ تَجْرِيبِيٌّ ثَانٍ: الْآدَابُ الْيَوْمِيَّةُ', 'Sample Book Two: Daily Manners');
CREATE TABLE databab_tirmidzi (ID_Kitab INTEGER, ID_Bab INTEGER, Bab_Indonesia TEXT, Bab_Arab TEXT, Bab_English TEXT, Keterangan_Bab_Arab TEXT, Keterangan_Bab_Indo TEXT, Keterangan_Bab_English TEXT);
INSERT INTO databab_tirmidzi (ID_Kitab, ID_Bab, Bab_Indonesia, Bab_Arab, Bab_English, Keterangan_Bab_Arab, Keterangan_Bab_Indo, Keterangan_Bab_English) VALUES
  (1, 1, 'Bab contoh tentang niat', 'بَابٌ تَجْرِيبِيٌّ فِي النِّيَّةِ', 'Sample chapter on intention', 'تَعْلِيقٌ تَجْرِيبِيٌّ عَلَى هَذَا الْبَابِ.', 'Keterangan contoh untuk bab ini.', 'A sample note on this chapter.'),
  (1, 2, 'Bab contoh tentang amal', 'بَابٌ تَجْرِيبِيٌّ فِي الْعَمَلِ', 'Sample chapter on deeds', '', '', ''),
  (2, 3, 'Bab contoh tentang adab', 'بَابٌ تَجْرِيبِيٌّ فِي الْأَدَبِ', 'Sample chapter on manners', '', '', '');
CREATE TABLE tema_tirmidzi (ID_Kitab INTEGER, ID_Bab INTEGER, NoHdt INTEGER);
INSERT INTO tema_tirmidzi (ID_Kitab, ID_Bab, NoHdt) VALUES
  (1, 1, 1),
  (1, 1, 2),
  (1, 2, 3),
  (1, 2, 4),
  (2, 3, 5),
  (2, 3, 6),
  (2, 3, 7);
CREATE TABLE derajat_tirmidzi (NoHdt INTEGER, Derajat TEXT, IdSumber INTEGER);
INSERT INTO derajat_tirmidzi (NoHdt, Derajat, IdSumber) VALUES
  (1, 'Hasan', 2),
  (2, 'Dhaif', 3),
  (3, 'Hasan Shahih', 1),
  (4, 'Shahih', 2),
  (5, 'Maudhu', 3),
  (6, 'Hasan', 1),
  (7, 'Syadz', 2);
CREATE TABLE mapping_tirmidzi (NoHdt INTEGER, NoMapping INTEGER, IdSumber INTEGER);
INSERT INTO mapping_tirmidzi (NoHdt, NoMapping, IdSumber) VALUES (1, 11, 2), (2, 21, 3), (2, 22, 3);
CREATE TABLE penguat_tirmidzi (NoHdt INTEGER, Nama TEXT, NoBanding INTEGER, NoUrut INTEGER);
INSERT INTO penguat_tirmidzi (NoHdt, Nama, NoBanding, NoUrut) VALUES
  (1, 'nasai', 1, 1),
  (1, 'ibnumajah', 2, 2),
  (4, 'bukhari', 2, 1);

-- ===== nasai =====
CREATE TABLE datakitab_nasai (ID_Kitab INTEGER, Kitab_Indonesia TEXT, Kitab_Arab TEXT, Kitab_English TEXT);
INSERT INTO datakitab_nasai (ID_Kitab, Kitab_Indonesia, Kitab_Arab, Kitab_English) VALUES
  (1, 'Kitab Contoh Pertama: Niat dan Amal', 'كِتَابٌ تَجْرِيبِيٌّ أَوَّلُ: النِّيَّةُ وَالْعَمَلُ', 'Sample Book One: Intention and Deeds'),
  (2, 'Kitab Contoh Kedua: Adab Sehari-hari', 'كِتَابٌ تَجْرِيبِيٌّ ثَانٍ: الْآدَابُ الْيَوْمِيَّةُ', 'Sample Book Two: Daily Manners');
CREATE TABLE databab_nasai (ID_Kitab INTEGER, ID_Bab INTEGER, Bab_Indonesia TEXT, Bab_Arab TEXT, Bab_English TEXT, Keterangan_Bab_Arab TEXT, Keterangan_Bab_Indo TEXT, Keterangan_Bab_English TEXT);
INSERT INTO databab_nasai (ID_Kitab, ID_Bab, Bab_Indonesia, Bab_Arab, Bab_English, Keterangan_Bab_Arab, Keterangan_Bab_Indo, Keterangan_Bab_English) VALUES
  (1, 1, 'Bab contoh tentang niat', 'بَابٌ تَجْرِيبِيٌّ فِي النِّيَّةِ', 'Sample chapter on intention', 'تَعْلِيقٌ تَجْرِيبِيٌّ عَلَى هَذَا الْبَابِ.', 'Keterangan contoh untuk bab ini.', 'A sample note on this chapter.'),
  (1, 2, 'Bab contoh tentang amal', 'بَابٌ تَجْرِيبِيٌّ فِي الْعَمَلِ', 'Sample chapter on deeds', '', '', ''),
  (2, 3, 'Bab contoh tentang adab', 'بَابٌ تَجْرِيبِيٌّ فِي الْأَدَبِ', 'Sample chapter on manners', '', '', '');
CREATE TABLE tema_nasai (ID_Kitab INTEGER, ID_Bab INTEGER, NoHdt INTEGER);
INSERT INTO tema_nasai (ID_Kitab, ID_Bab, NoHdt) VALUES
  (1, 1, 1),
  (1, 1, 2),
  (1, 2, 3),
  (1, 2, 4),
  (2, 3, 5),
  (2, 3, 6);
CREATE TABLE derajat_nasai (NoHdt INTEGER, Derajat TEXT, IdSumber INTEGER);
INSERT INTO derajat_nasai (NoHdt, Derajat, IdSumber) VALUES
  (1, 'Shahih', 3),
  (2, 'Maudhu', 1),
  (3, 'Hasan', 2),
  (4, 'Syadz', 3),
  (5, 'Shahih', 1),
  (6, 'Hasan', 2);
CREATE TABLE mapping_nasai (NoHdt INTEGER, NoMapping INTEGER, IdSumber INTEGER);
INSERT INTO mapping_nasai (NoHdt, NoMapping, IdSumber) VALUES (1, 11, 3), (2, 21, 1), (2, 22, 1);
CREATE TABLE penguat_nasai (NoHdt INTEGER, Nama TEXT, NoBanding INTEGER, NoUrut INTEGER);
INSERT INTO penguat_nasai (NoHdt, Nama, NoBanding, NoUrut) VALUES
  (1, 'ibnumajah', 1, 1),
  (1, 'ahmad', 2, 2);

-- ===== ibnumajah =====
CREATE TABLE datakitab_ibnumajah (ID_Kitab INTEGER, Kitab_Indonesia TEXT, Kitab_Arab TEXT, Kitab_English TEXT);
INSERT INTO datakitab_ibnumajah (ID_Kitab, Kitab_Indonesia, Kitab_Arab, Kitab_English) VALUES
  (1, 'Kitab Contoh Pertama: Niat dan Amal', 'كِتَابٌ تَجْرِيبِيٌّ أَوَّلُ: النِّيَّةُ وَالْعَمَلُ', 'Sample Book One: Intention and Deeds'),
  (2, 'Kitab Contoh Kedua: Adab Sehari-hari', 'كِتَابٌ تَجْرِيبِيٌّ ثَانٍ: الْآدَابُ الْيَوْمِيَّةُ', 'Sample Book Two: Daily Manners');
CREATE TABLE databab_ibnumajah (ID_Kitab INTEGER, ID_Bab INTEGER, Bab_Indonesia TEXT, Bab_Arab TEXT, Bab_English TEXT, Keterangan_Bab_Arab TEXT, Keterangan_Bab_Indo TEXT, Keterangan_Bab_English TEXT);
INSERT INTO databab_ibnumajah (ID_Kitab, ID_Bab, Bab_Indonesia, Bab_Arab, Bab_English, Keterangan_Bab_Arab, Keterangan_Bab_Indo, Keterangan_Bab_English) VALUES
  (1, 1, 'Bab contoh tentang niat', 'بَابٌ تَجْرِيبِيٌّ فِي النِّيَّةِ', 'Sample chapter on intention', 'تَعْلِيقٌ تَجْرِيبِيٌّ عَلَى هَذَا الْبَابِ.', 'Keterangan contoh untuk bab ini.', 'A sample note on this chapter.'),
  (1, 2, 'Bab contoh tentang amal', 'بَابٌ تَجْرِيبِيٌّ فِي الْعَمَلِ', 'Sample chapter on deeds', '', '', ''),
  (2, 3, 'Bab contoh tentang adab', 'بَابٌ تَجْرِيبِيٌّ فِي الْأَدَبِ', 'Sample chapter on manners', '', '', '');
CREATE TABLE tema_ibnumajah (ID_Kitab INTEGER, ID_Bab INTEGER, NoHdt INTEGER);
INSERT INTO tema_ibnumajah (ID_Kitab, ID_Bab, NoHdt) VALUES
  (1, 1, 1),
  (1, 1, 2),
  (1, 2, 3),
  (1, 2, 4),
  (2, 3, 5),
  (2, 3, 6);
CREATE TABLE derajat_ibnumajah (NoHdt INTEGER, Derajat TEXT, IdSumber INTEGER);
INSERT INTO derajat_ibnumajah (NoHdt, Derajat, IdSumber) VALUES
  (1, 'Syadz', 1),
  (2, 'Shahih', 2),
  (3, 'Hasan', 3),
  (4, 'Dhaif', 1),
  (5, 'Hasan Shahih', 2),
  (6, 'Shahih', 3);
CREATE TABLE mapping_ibnumajah (NoHdt INTEGER, NoMapping INTEGER, IdSumber INTEGER);
INSERT INTO mapping_ibnumajah (NoHdt, NoMapping, IdSumber) VALUES (1, 11, 1), (2, 21, 2), (2, 22, 2);
CREATE TABLE penguat_ibnumajah (NoHdt INTEGER, Nama TEXT, NoBanding INTEGER, NoUrut INTEGER);
INSERT INTO penguat_ibnumajah (NoHdt, Nama, NoBanding, NoUrut) VALUES
  (1, 'ahmad', 1, 1),
  (1, 'malik', 2, 2);

-- ===== ahmad =====
CREATE TABLE datakitab_ahmad (ID_Kitab INTEGER, Kitab_Indonesia TEXT, Kitab_Arab TEXT, Kitab_English TEXT);
INSERT INTO datakitab_ahmad (ID_Kitab, Kitab_Indonesia, Kitab_Arab, Kitab_English) VALUES
  (1, 'Kitab Contoh Pertama: Niat dan Amal', 'كِتَابٌ تَجْرِيبِيٌّ أَوَّلُ: النِّيَّةُ وَالْعَمَلُ', 'Sample Book One: Intention and Deeds'),
  (2, 'Kitab Contoh Kedua: Adab Sehari-hari', 'كِتَابٌ تَجْرِيبِيٌّ ثَانٍ: الْآدَابُ الْيَوْمِيَّةُ', 'Sample Book Two: Daily Manners');
CREATE TABLE databab_ahmad (ID_Kitab INTEGER, ID_Bab INTEGER, Bab_Indonesia TEXT, Bab_Arab TEXT, Bab_English TEXT, Keterangan_Bab_Arab TEXT, Keterangan_Bab_Indo TEXT, Keterangan_Bab_English TEXT);
INSERT INTO databab_ahmad (ID_Kitab, ID_Bab, Bab_Indonesia, Bab_Arab, Bab_English, Keterangan_Bab_Arab, Keterangan_Bab_Indo, Keterangan_Bab_English) VALUES
  (1, 1, 'Bab contoh tentang niat', 'بَابٌ تَجْرِيبِيٌّ فِي النِّيَّةِ', 'Sample chapter on intention', 'تَعْلِيقٌ تَجْرِيبِيٌّ عَلَى هَذَا الْبَابِ.', 'Keterangan contoh untuk bab ini.', 'A sample note on this chapter.'),
  (1, 2, 'Bab contoh tentang amal', 'بَابٌ تَجْرِيبِيٌّ فِي الْعَمَلِ', 'Sample chapter on deeds', '', '', ''),
  (2, 3, 'Bab contoh tentang adab', 'بَابٌ تَجْرِيبِيٌّ فِي الْأَدَبِ', 'Sample chapter on manners', '', '', '');
CREATE TABLE tema_ahmad (ID_Kitab INTEGER, ID_Bab INTEGER, NoHdt INTEGER);
INSERT INTO tema_ahmad (ID_Kitab, ID_Bab, NoHdt) VALUES
  (1, 1, 1),
  (1, 1, 2),
  (1, 2, 3),
  (1, 2, 4),
  (1, 2, 5),
  (2, 3, 6),
  (2, 3, 7),
  (2, 3, 8);
CREATE TABLE derajat_ahmad (NoHdt INTEGER, Derajat TEXT, IdSumber INTEGER);
INSERT INTO derajat_ahmad (NoHdt, Derajat, IdSumber) VALUES
  (1, 'Dhaif', 2),
  (2, 'Hasan Shahih', 3),
  (3, 'Shahih', 1),
  (4, 'Maudhu', 2),
  (5, 'Hasan', 3),
  (6, 'Syadz', 1),
  (7, 'Shahih', 2),
  (8, 'Hasan', 3);
CREATE TABLE mapping_ahmad (NoHdt INTEGER, NoMapping INTEGER, IdSumber INTEGER);
INSERT INTO mapping_ahmad (NoHdt, NoMapping, IdSumber) VALUES (1, 11, 2), (2, 21, 3), (2, 22, 3);
CREATE TABLE penguat_ahmad (NoHdt INTEGER, Nama TEXT, NoBanding INTEGER, NoUrut INTEGER);
INSERT INTO penguat_ahmad (NoHdt, Nama, NoBanding, NoUrut) VALUES
  (1, 'malik', 1, 1),
  (1, 'darimi', 2, 2);

-- ===== malik =====
CREATE TABLE datakitab_malik (ID_Kitab INTEGER, Kitab_Indonesia TEXT, Kitab_Arab TEXT, Kitab_English TEXT);
INSERT INTO datakitab_malik (ID_Kitab, Kitab_Indonesia, Kitab_Arab, Kitab_English) VALUES
  (1, 'Kitab Contoh Pertama: Niat dan Amal', 'كِتَابٌ تَجْرِيبِيٌّ أَوَّلُ: النِّيَّةُ وَالْعَمَلُ', 'Sample Book One: Intention and Deeds'),
  (2, 'Kitab Contoh Kedua: Adab Sehari-hari', 'كِتَابٌ تَجْرِيبِيٌّ ثَانٍ: الْآدَابُ الْيَوْمِيَّةُ', 'Sample Book Two: Daily Manners');
CREATE TABLE databab_malik (ID_Kitab INTEGER, ID_Bab INTEGER, Bab_Indonesia TEXT, Bab_Arab TEXT, Bab_English TEXT, Keterangan_Bab_Arab TEXT, Keterangan_Bab_Indo TEXT, Keterangan_Bab_English TEXT);
INSERT INTO databab_malik (ID_Kitab, ID_Bab, Bab_Indonesia, Bab_Arab, Bab_English, Keterangan_Bab_Arab, Keterangan_Bab_Indo, Keterangan_Bab_English) VALUES
  (1, 1, 'Bab contoh tentang niat', 'بَابٌ تَجْرِيبِيٌّ فِي النِّيَّةِ', 'Sample chapter on intention', 'تَعْلِيقٌ تَجْرِيبِيٌّ عَلَى هَذَا الْبَابِ.', 'Keterangan contoh untuk bab ini.', 'A sample note on this chapter.'),
  (1, 2, 'Bab contoh tentang amal', 'بَابٌ تَجْرِيبِيٌّ فِي الْعَمَلِ', 'Sample chapter on deeds', '', '', ''),
  (2, 3, 'Bab contoh tentang adab', 'بَابٌ تَجْرِيبِيٌّ فِي الْأَدَبِ', 'Sample chapter on manners', '', '', '');
CREATE TABLE tema_malik (ID_Kitab INTEGER, ID_Bab INTEGER, NoHdt INTEGER);
INSERT INTO tema_malik (ID_Kitab, ID_Bab, NoHdt) VALUES
  (1, 1, 1),
  (1, 1, 2),
  (1, 2, 3),
  (1, 2, 4),
  (2, 3, 5),
  (2, 3, 6);
CREATE TABLE derajat_malik (NoHdt INTEGER, Derajat TEXT, IdSumber INTEGER);
INSERT INTO derajat_malik (NoHdt, Derajat, IdSumber) VALUES
  (1, 'Maudhu', 5),
  (2, 'Hasan', 5),
  (3, 'Syadz', 5),
  (4, 'Shahih', 5),
  (5, 'Hasan', 5),
  (6, 'Dhaif', 5);
CREATE TABLE mapping_malik (NoHdt INTEGER, NoMapping INTEGER, IdSumber INTEGER);
INSERT INTO mapping_malik (NoHdt, NoMapping, IdSumber) VALUES (1, 11, 5), (2, 21, 5), (2, 22, 5);
CREATE TABLE penguat_malik (NoHdt INTEGER, Nama TEXT, NoBanding INTEGER, NoUrut INTEGER);
INSERT INTO penguat_malik (NoHdt, Nama, NoBanding, NoUrut) VALUES
  (1, 'darimi', 1, 1),
  (1, 'bukhari', 2, 2);

-- ===== darimi =====
CREATE TABLE datakitab_darimi (ID_Kitab INTEGER, Kitab_Indonesia TEXT, Kitab_Arab TEXT, Kitab_English TEXT);
INSERT INTO datakitab_darimi (ID_Kitab, Kitab_Indonesia, Kitab_Arab, Kitab_English) VALUES
  (1, 'Kitab Contoh Pertama: Niat dan Amal', 'كِتَابٌ تَجْرِيبِيٌّ أَوَّلُ: النِّيَّةُ وَالْعَمَلُ', 'Sample Book One: Intention and Deeds'),
  (2, 'Kitab Contoh Kedua: Adab Sehari-hari', 'كِتَابٌ تَجْرِيبِيٌّ ثَانٍ: الْآدَابُ الْيَوْمِيَّةُ', 'Sample Book Two: Daily Manners');
CREATE TABLE databab_darimi (ID_Kitab INTEGER, ID_Bab INTEGER, Bab_Indonesia TEXT, Bab_Arab TEXT, Bab_English TEXT, Keterangan_Bab_Arab TEXT, Keterangan_Bab_Indo TEXT, Keterangan_Bab_English TEXT);
INSERT INTO databab_darimi (ID_Kitab, ID_Bab, Bab_Indonesia, Bab_Arab, Bab_English, Keterangan_Bab_Arab, Keterangan_Bab_Indo, Keterangan_Bab_English) VALUES
  (1, 1, 'Bab contoh tentang niat', 'بَابٌ تَجْرِيبِيٌّ فِي النِّيَّةِ', 'Sample chapter on intention', 'تَعْلِيقٌ تَجْرِيبِيٌّ عَلَى هَذَا الْبَابِ.', 'Keterangan contoh untuk bab ini.', 'A sample note on this chapter.'),
  (1, 2, 'Bab contoh tentang amal', 'بَابٌ تَجْرِيبِيٌّ فِي الْعَمَلِ', 'Sample chapter on deeds', '', '', ''),
  (2, 3, 'Bab contoh tentang adab', 'بَابٌ تَجْرِيبِيٌّ فِي الْأَدَبِ', 'Sample chapter on manners', '', '', '');
CREATE TABLE tema_darimi (ID_Kitab INTEGER, ID_Bab INTEGER, NoHdt INTEGER);
INSERT INTO tema_darimi (ID_Kitab, ID_Bab, NoHdt) VALUES
  (1, 1, 1),
  (1, 1, 2),
  (1, 2, 3),
  (1, 2, 4),
  (2, 3, 5),
  (2, 3, 6);
CREATE TABLE derajat_darimi (NoHdt INTEGER, Derajat TEXT, IdSumber INTEGER);
INSERT INTO derajat_darimi (NoHdt, Derajat, IdSumber) VALUES
  (1, 'Shahih', 1),
  (2, 'Hasan', 2),
  (3, 'Dhaif', 3),
  (4, 'Hasan Shahih', 1),
  (5, 'Shahih', 2),
  (6, 'Maudhu', 3);
CREATE TABLE mapping_darimi (NoHdt INTEGER, NoMapping INTEGER, IdSumber INTEGER);
INSERT INTO mapping_darimi (NoHdt, NoMapping, IdSumber) VALUES (1, 11, 1), (2, 21, 2), (2, 22, 2);
CREATE TABLE penguat_darimi (NoHdt INTEGER, Nama TEXT, NoBanding INTEGER, NoUrut INTEGER);
INSERT INTO penguat_darimi (NoHdt, Nama, NoBanding, NoUrut) VALUES
  (1, 'bukhari', 1, 1),
  (1, 'muslim', 2, 2);

-- Narrators; bukhari..darimi = how many hadiths of that book the narrator appears in (here: in table sanad).
CREATE TABLE rawi (Kode_Rawi INTEGER, Nama TEXT, Kalangan TEXT, Kuniyah TEXT, Negeri_Hidup TEXT, Tahun_Wafat TEXT, bukhari INTEGER, muslim INTEGER, abudaud INTEGER, tirmidzi INTEGER, nasai INTEGER, ibnumajah INTEGER, ahmad INTEGER, malik INTEGER, darimi INTEGER);
INSERT INTO rawi (Kode_Rawi, Nama, Kalangan, Kuniyah, Negeri_Hidup, Tahun_Wafat, bukhari, muslim, abudaud, tirmidzi, nasai, ibnumajah, ahmad, malik, darimi) VALUES
  (1, 'Rawi Contoh Satu', 'Sahabat', 'Abu Contoh', 'Kota Contoh A', '58 H', 1, 1, 1, 1, 0, 0, 1, 1, 0),
  (2, 'Rawi Contoh Dua', 'Tabiin kalangan pertengahan', 'Abu Sampel', 'Kota Contoh B', '110 H', 1, 1, 1, 0, 0, 0, 1, 0, 0),
  (3, 'Rawi Contoh Tiga', 'Tabiut Tabiin kalangan tua', 'Abu Percobaan', 'Kota Contoh C', '161 H', 1, 1, 1, 1, 0, 0, 0, 1, 0),
  (4, 'Rawi Contoh Empat', 'Tabiul Atba kalangan tua', 'Abu Ujicoba', 'Kota Contoh D', '198 H', 1, 1, 0, 1, 0, 0, 1, 0, 0);

-- Scholars' comments on a narrator; Koment must not be empty (callers upper-case its first letter).
CREATE TABLE komentar_ulama (Kode_Rawi INTEGER, Ulama TEXT, Koment TEXT);
INSERT INTO komentar_ulama (Kode_Rawi, Ulama, Koment) VALUES
  (1, 'Penilai Contoh A', 'sahabat, tidak perlu dinilai (contoh penilaian)'),
  (2, 'Penilai Contoh A', 'tsiqah (contoh penilaian)'),
  (2, 'Penilai Contoh B', 'shaduq (contoh penilaian)'),
  (3, 'Penilai Contoh B', 'tsiqah tsabat (contoh penilaian)'),
  (4, 'Penilai Contoh A', 'la ba''sa bih (contoh penilaian)'),
  (4, 'Penilai Contoh C', 'tsiqah (contoh penilaian)');

-- Chains: one row per chain of a hadith, NoSanad 1..n (pager page n); J1..J10 hold Kode_Rawi,
-- 0 for an empty slot. Chain 1 lists the narrators in the order they are bracketed in the translation.
CREATE TABLE sanad (imam TEXT, NoHdt INTEGER, NoSanad INTEGER, J1 INTEGER, J2 INTEGER, J3 INTEGER, J4 INTEGER, J5 INTEGER, J6 INTEGER, J7 INTEGER, J8 INTEGER, J9 INTEGER, J10 INTEGER);
INSERT INTO sanad (imam, NoHdt, NoSanad, J1, J2, J3, J4, J5, J6, J7, J8, J9, J10) VALUES
  ('bukhari', 1, 1, 4, 3, 2, 1, 0, 0, 0, 0, 0, 0),
  ('bukhari', 1, 2, 4, 2, 1, 0, 0, 0, 0, 0, 0, 0),
  ('bukhari', 1, 3, 3, 2, 1, 0, 0, 0, 0, 0, 0, 0),
  ('muslim', 1, 1, 4, 3, 2, 1, 0, 0, 0, 0, 0, 0),
  ('abudaud', 2, 1, 3, 2, 1, 0, 0, 0, 0, 0, 0, 0),
  ('tirmidzi', 4, 1, 4, 3, 1, 0, 0, 0, 0, 0, 0, 0),
  ('ahmad', 3, 1, 4, 2, 1, 0, 0, 0, 0, 0, 0, 0),
  ('malik', 1, 1, 3, 1, 0, 0, 0, 0, 0, 0, 0, 0);

-- Subject index: ID_Indeks must be one of "1".."14" (FragmentIndeks keys its icons by it).
CREATE TABLE indeks (ID_Indeks INTEGER, Judul_Indeks TEXT);
INSERT INTO indeks (ID_Indeks, Judul_Indeks) VALUES (1, 'Iman (contoh)'), (2, 'Ilmu (contoh)');
CREATE TABLE indeks_hadits (ID_Indeks INTEGER, imam TEXT, NoHdt INTEGER);
INSERT INTO indeks_hadits (ID_Indeks, imam, NoHdt) VALUES
  (1, 'bukhari', 1),
  (1, 'abudaud', 7),
  (1, 'tirmidzi', 6),
  (1, 'nasai', 5),
  (1, 'ibnumajah', 4),
  (2, 'bukhari', 6),
  (2, 'muslim', 5),
  (2, 'abudaud', 4),
  (2, 'tirmidzi', 3),
  (2, 'nasai', 2);

-- Thematic collections: ID_Kumpulan is DataBuku.mapId of MainActivity.kumpulanHadits
-- (1 qudsi, 2 marfu, 3 mauquf, 4 maqthu, 5 mursal, 6 munqathi, 7 muallaq, 8 mutawatir, 9 quran).
CREATE TABLE kumpulan (ID_Kumpulan INTEGER, imam TEXT, NoHdt INTEGER);
INSERT INTO kumpulan (ID_Kumpulan, imam, NoHdt) VALUES
  (1, 'bukhari', 3),
  (1, 'muslim', 4),
  (1, 'ahmad', 5),
  (1, 'darimi', 2),
  (2, 'bukhari', 1),
  (2, 'abudaud', 3),
  (2, 'nasai', 1),
  (2, 'ibnumajah', 2),
  (2, 'malik', 3);

-- Imam biographies (HTML shown by FragmentBioImam).
CREATE TABLE bio_imam (imam TEXT, bioContent TEXT);
INSERT INTO bio_imam (imam, bioContent) VALUES
  ('bukhari', '<p><b>Biografi contoh: Bukhari</b></p><p>Ini teks sampel biografi untuk kitab Bukhari. Isinya hanya data contoh untuk menguji tampilan halaman biografi.</p>'),
  ('muslim', '<p><b>Biografi contoh: Muslim</b></p><p>Ini teks sampel biografi untuk kitab Muslim. Isinya hanya data contoh untuk menguji tampilan halaman biografi.</p>'),
  ('abudaud', '<p><b>Biografi contoh: Abu Daud</b></p><p>Ini teks sampel biografi untuk kitab Abu Daud. Isinya hanya data contoh untuk menguji tampilan halaman biografi.</p>'),
  ('tirmidzi', '<p><b>Biografi contoh: Tirmidzi</b></p><p>Ini teks sampel biografi untuk kitab Tirmidzi. Isinya hanya data contoh untuk menguji tampilan halaman biografi.</p>'),
  ('nasai', '<p><b>Biografi contoh: Nasai</b></p><p>Ini teks sampel biografi untuk kitab Nasai. Isinya hanya data contoh untuk menguji tampilan halaman biografi.</p>'),
  ('ibnumajah', '<p><b>Biografi contoh: Ibnu Majah</b></p><p>Ini teks sampel biografi untuk kitab Ibnu Majah. Isinya hanya data contoh untuk menguji tampilan halaman biografi.</p>'),
  ('ahmad', '<p><b>Biografi contoh: Ahmad</b></p><p>Ini teks sampel biografi untuk kitab Ahmad. Isinya hanya data contoh untuk menguji tampilan halaman biografi.</p>'),
  ('malik', '<p><b>Biografi contoh: Malik</b></p><p>Ini teks sampel biografi untuk kitab Malik. Isinya hanya data contoh untuk menguji tampilan halaman biografi.</p>'),
  ('darimi', '<p><b>Biografi contoh: Darimi</b></p><p>Ini teks sampel biografi untuk kitab Darimi. Isinya hanya data contoh untuk menguji tampilan halaman biografi.</p>');

-- User annotations, empty in the bundle. tanda: 0 live, 2 deleted and waiting for sync;
-- flag_synch: 0 not yet sent, 1 sent; tgl / tgl_add: times in milliseconds.
CREATE TABLE markah (imam TEXT, NoHdt INTEGER, tanda INTEGER DEFAULT 0, flag_synch INTEGER DEFAULT 0, tgl INTEGER, tgl_add INTEGER);
CREATE TABLE penanda (imam TEXT, NoHdt INTEGER, jenis_text TEXT, content TEXT, startSelect INTEGER, endSelect INTEGER, tanda INTEGER DEFAULT 0, flag_synch INTEGER DEFAULT 0, tgl INTEGER, tgl_add INTEGER);
CREATE TABLE catatan_hadits (imam TEXT, NoHdt INTEGER, content TEXT, catatan TEXT, tanda INTEGER DEFAULT 0, flag_synch INTEGER DEFAULT 0, tgl INTEGER, tgl_add INTEGER);
CREATE TABLE user_data (forkey TEXT, value);

COMMIT;
