CREATE TABLE had_agregat (imam TEXT, NoHdt INTEGER, Isi_Arab TEXT, Isi_Indonesia TEXT, Isi_Arab_Gundul TEXT, Isi_English TEXT);
